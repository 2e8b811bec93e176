/*
 * Turns a legacy binary workbook into one space-separated string of sheet names and cell text by
 * streaming its records through POI's event API. process wires the filesystem into a chain in
 * which a format-tracking listener wraps a missing-record-aware listener that calls back into
 * processRecord for each record. Each call to processRecord first lets switchRecordSid and its
 * setColumnAndStr helpers set the shared thisColumn and thisStr fields, then appends thisStr with
 * spacing. Shared strings and sheet records are cached as they arrive and read by later records.
 * Call process before getParseResult.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msexcel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.eventusermodel.MissingRecordAwareHSSFListener;
import org.apache.poi.hssf.eventusermodel.dummyrecord.LastCellOfRowDummyRecord;
import org.apache.poi.hssf.eventusermodel.dummyrecord.MissingCellDummyRecord;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BlankRecord;
import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.CellRecord;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NoteRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.RKRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.record.StringRecord;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * XLS2CSV
 *
 */
public class XLS2CSV implements HSSFListener {


    /**
     * Assigned in process and null before it; its format tracking renders numeric formula results,
     * so formula records can only be handled once process has set it.
     */
    private FormatTrackingHSSFListener trackingHSSFListener = null;

    /**
     * Shared string table, kept from its record so later LabelSSTRecord cells can look up their
     * text by index.
     */
    private SSTRecord sstRecord;

    /**
     * Starts at -1 so the first worksheet BOF record raises it to 0, the index of the first sheet
     * in boundSheetRecords.
     */
    private int sheetIndex = -1;

    private BoundSheetRecord[] boundSheetRecords;

    /**
     * Collects each BoundSheetRecord as it arrives; it is sorted into boundSheetRecords at the
     * first worksheet.
     */
    private List<BoundSheetRecord> boundSheetRecordList = new ArrayList<>();

    /**
     * set when a formula has a string result that follows in the next StringRecord
     */
    private boolean hasFormulaRecord = false;

    /**
     * Column of the formula whose string result is still pending, handed to the StringRecord that
     * carries that result.
     */
    private int formulaRecordColumn;

    private POIFSFileSystem poifsFileSystem;

    /**
     * Column and text of the current record, reset by processRecord for each record; a thisStr
     * left null means nothing is appended.
     */
    private int thisColumn;

    private StringBuilder stringBuilder;

    private String thisStr;


    /**
     * Constructor
     *
     * @param pPoifsFileSystem pPoifsFileSystem
     */
    public XLS2CSV(POIFSFileSystem pPoifsFileSystem) {
        this.poifsFileSystem = pPoifsFileSystem;
        this.stringBuilder = new StringBuilder();
    }

    /**
     * processes all records of the workbook
     *
     * @throws IOException IOException
     */
    public void process() throws IOException {
        // The missing-record-aware listener adds dummy records for absent cells and row ends, and
        // the format-tracking wrapper sees every record first and passes it on.
        MissingRecordAwareHSSFListener listener = new MissingRecordAwareHSSFListener(this);
        trackingHSSFListener = new FormatTrackingHSSFListener(listener);

        HSSFEventFactory factory = new HSSFEventFactory();
        HSSFRequest request = new HSSFRequest();
        request.addListenerForAllRecords(trackingHSSFListener);
        // Reads the whole workbook, calling processRecord for every record before returning.
        factory.processWorkbookEvents(request, poifsFileSystem);
    }


    @Override
    public void processRecord(Record pRecord) {
        // Resetting stops a previous record's text from being appended again for records the
        // switch ignores.
        thisColumn = -1;
        thisStr = null;
        switchRecordSid(pRecord);
        if (pRecord instanceof MissingCellDummyRecord) {
            MissingCellDummyRecord mc = (MissingCellDummyRecord) pRecord;
            thisColumn = mc.getColumn();
            thisStr = "";
        }
        // A cell past the first column gets a leading space as well as the trailing one, so 'a' at
        // column 0 and 'b' at column 1 give 'a  b '; the row end then adds one more space.
        if (thisStr != null) {
            if (thisColumn > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(thisStr);
            stringBuilder.append(" ");
        }
        if (pRecord instanceof LastCellOfRowDummyRecord) {
            stringBuilder.append(" ");
        }
    }

    /**
     * Fills thisColumn and thisStr for cell records, and caches sheet and string-table records for
     * later records to use.
     */
    private void switchRecordSid(Record pRecord) {
        switch (pRecord.getSid()) {
            case BoundSheetRecord.sid:
                boundSheetRecordList.add((BoundSheetRecord) pRecord);
                break;
            case BOFRecord.sid:
                BOFRecord br = (BOFRecord) pRecord;
                handle(br);
                break;
            case SSTRecord.sid:
                sstRecord = (SSTRecord) pRecord;
                break;
            case BlankRecord.sid:
            // Blank and number cells contribute only an empty string, so just their spacing
            // reaches the output.
            case NumberRecord.sid:
                setColumnAndStr(pRecord);
                break;
            case LabelRecord.sid:
                setColumnAndStr((LabelRecord) pRecord);
                break;
            case NoteRecord.sid:
                NoteRecord nr = (NoteRecord) pRecord;
                thisColumn = nr.getColumn();
                // A note yields a single space at its column rather than its text.
                thisStr = " ";
                break;
            case LabelSSTRecord.sid:
                setColumnAndStr((LabelSSTRecord) pRecord);
                break;
            case BoolErrRecord.sid:
            // Like blank and number cells, these give an empty string through the generic helper.
            case RKRecord.sid:
                setColumnAndStr(pRecord);
                break;
            case FormulaRecord.sid:
                FormulaRecord formulaRecord = (FormulaRecord) pRecord;
                setColumnAndStr(formulaRecord);
                break;
            case StringRecord.sid:
                // Only a StringRecord that follows a formula with a pending string result is used;
                // clearing the flag makes a later StringRecord be ignored.
                if (hasFormulaRecord) {
                    StringRecord stringRecord = (StringRecord) pRecord;
                    thisStr = stringRecord.getString();
                    thisColumn = formulaRecordColumn;
                    hasFormulaRecord = false;
                }
                break;
            default:
                break;
        }
    }

    private void setColumnAndStr(LabelRecord labelRecord) {
        thisColumn = labelRecord.getColumn();
        thisStr = labelRecord.getValue();
    }

    private void setColumnAndStr(LabelSSTRecord labelSstrecord) {
        thisColumn = labelSstrecord.getColumn();
        // Without a shared string table yet, the cell falls back to a single space instead of a
        // lookup.
        if (sstRecord == null) {
            thisStr = " ";
        } else {
            thisStr = sstRecord.getString(labelSstrecord.getSSTIndex()).toString();
        }
    }

    private void setColumnAndStr(FormulaRecord formulaRecord) {
        thisColumn = formulaRecord.getColumn();
        // A NaN cached value marks a string result: thisStr stays null here, so nothing is
        // appended until the following StringRecord supplies the text for this column.
        if (Double.isNaN(formulaRecord.getValue())) {
            hasFormulaRecord = true;
            formulaRecordColumn = formulaRecord.getColumn();
        } else {
            thisStr = trackingHSSFListener.formatNumberDateCell(formulaRecord);
        }
    }

    private void setColumnAndStr(Record pRecord) {
        // Non-cell records leave thisColumn at -1 and thisStr null, so they add nothing.
        if (pRecord instanceof CellRecord) {
            CellRecord cr = (CellRecord) pRecord;
            thisColumn = cr.getColumn();
            thisStr = "";
        }
    }

    private void handle(BOFRecord pBr) {
        if (pBr.getType() == BOFRecord.TYPE_WORKSHEET) {
            sheetIndex++;
            // Built once at the first worksheet, after the sheet records have been collected, and
            // ordered by BOF position so sheetIndex lines up with the worksheet order in the
            // stream.
            if (boundSheetRecords == null) {
                boundSheetRecords = BoundSheetRecord.orderByBofPosition(boundSheetRecordList);
            }
            // The sheet name is written before that sheet's cells.
            stringBuilder.append(boundSheetRecords[sheetIndex].getSheetname());
            stringBuilder.append(" ");
        }
    }


    /**
     * returns the collected text
     *
     * @return String
     */
    public String getParseResult() {
        // Holds everything appended since construction, which is empty if process has not run.
        return stringBuilder.toString();
    }


}
