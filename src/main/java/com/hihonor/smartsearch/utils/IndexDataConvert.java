package com.hihonor.smartsearch.utils;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.mapping.IndexFormService;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.FloatPoint;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.KnnVectorField;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.VectorSimilarityFunction;
import org.apache.lucene.util.BytesRef;

/**
 * This class provides data conversion methods between smartsearch and Lucene
 *
 */

public abstract class IndexDataConvert {

    /**
     * Log tag passed to every DSLog error call in this class.
     */
    private static final String TAG = "IndexDataConvert";

    /**
     * indexData transforms document.
     *
     * @param indexData indexData
     * @param forms forms
     * @param indexName indexName
     * @return Document list
     */
    public static List<Document> toDocuments(IndexData indexData, List<IndexForm> forms,
        String indexName) {
        // The empty prefix marks the root call, so only the last document appended (the root) gets
        // _index_name. Null or empty input yields an empty list rather than null.
        List<Document> documents = new ArrayList<>();
        // Children are appended by the recursion before their parent, so the root document always
        // ends up last in the list.
        toDocuments(indexData, forms, indexName, "", documents);
        return documents;
    }

    private static void toDocuments(IndexData indexData, List<IndexForm> forms, String indexName,
        String prefix, List<Document> documents) {
        // Logs and returns without appending anything; in a nested call this just drops that
        // child.
        if (indexData == null || forms == null || forms.isEmpty() || documents == null) {
            DSLog.et(TAG, "Failed to convert indexData to document, error: null input parameter");
            return;
        }
        Map<String, Object[]> values = indexData.getValues();
        // Data with no values produces no document at all, not even one carrying _index_name or
        // _nested_path.
        if (values == null || values.isEmpty()) {
            return;
        }
        // save nested field to _field_names
        List<NestedFieldAndCount> nestedFieldAndCounts = new ArrayList<>();

        Document document = new Document();

        // Must run before the form loop, because it writes the merged copy-to values into the same
        // map the loop reads, which lets a form named as a copy target be indexed from them.
        buildCopyTo(indexData, forms);

        for (IndexForm form : forms) {
            String fieldName = form.getIndexFieldName();
            if (fieldName == null) {
                DSLog.et(TAG, "fieldName is null");
                continue;
            }
            // Forms whose field has no value are skipped, so only fields present in the data
            // contribute fields or _field_names entries.
            if (values.containsKey(fieldName)) {
                int mask = form.getIndexFiledTypeMask();
                String indexFieldName = IndexFormService.getNestedField(prefix, fieldName);
                // A form counts as nested only if it also has child forms; a nested flag with no
                // child forms falls through to the plain field path.
                if (form.isNested() && form.getNestedIndexForms() != null
                    && form.getNestedIndexForms().size() > 0) {
                    // This is a Nested object
                    IndexData[] data = indexData.getIndexData(fieldName);
                    // Inserting at the front reverses the order of the counts relative to the
                    // forms. Because the counts are added to the parent in that reversed order,
                    // the reader meets the last nested field's count first, and that matches
                    // walking child doc ids backwards, where the last field's children sit nearest
                    // the parent.
                    nestedFieldAndCounts.add(0,
                        new NestedFieldAndCount(indexFieldName, data.length));
                    // Inserting child fields
                    for (IndexData childData : data) {
                        // The child's prefix is this field's nested name, so its document gets
                        // _nested_path instead of _index_name. Any grandchildren are appended
                        // before that child.
                        toDocuments(childData, form.getNestedIndexForms(), indexName,
                            indexFieldName, documents);
                    }
                } else {
                    // Returns the Lucene fields for one form; every path through it also appends a
                    // _field_names entry for the field.
                    List<Field> fields = getFieldsByMask(indexData, form, mask, fieldName,
                        indexFieldName);
                    for (Field field : fields) {
                        document.add(field);
                    }
                }
            }
        }

        // Adding nested_field the count
        for (NestedFieldAndCount nestedFieldAndCount : nestedFieldAndCounts) {
            // This stored count is what internalToIndexData reads back to know how many preceding
            // child documents belong to this field.
            document.add(new StoredField(nestedFieldAndCount.fieldName,
                nestedFieldAndCount.childCount));
            // not stored, only indexed
            document.add(new StringField("_field_names", nestedFieldAndCount.fieldName,
                Field.Store.NO));
        }

        // adding additional meta
        if (!TextUtils.isEmpty(prefix)) {
            // Child documents get the nested path both as an indexed term and as sorted doc
            // values; they carry no _index_name.
            document.add(new StringField("_nested_path", prefix, Field.Store.NO));
            document.add(new SortedDocValuesField("_nested_path", new BytesRef(prefix)));
        } else {
            document.add(new StringField("_index_name", indexName, Field.Store.NO));
        }
        documents.add(document);
    }

    private static void buildCopyTo(IndexData indexData, List<IndexForm> forms) {
        // Collects the merged values separately so that a copy target is built only from source
        // fields, not from values already copied into it during this pass.
        IndexData copyToData = new IndexData();
        for (IndexForm form : forms) {
            String copyToName = form.getCopyTo();
            // Only forms with a copy target whose source field is present contribute.
            if (copyToName == null || !indexData.containsKey(form.getIndexFieldName())) {
                continue;
            }
            String value = indexData.getAsString(form.getIndexFieldName());
            if (value == null) {
                continue;
            }
            if (copyToData.containsKey(copyToName)) {
                // Several sources sharing one target are joined with single spaces in form order,
                // e.g. sources "a" then "b" give "a b".
                copyToData.put(copyToName, copyToData.getAsString(copyToName) + " " + value);
            } else {
                copyToData.put(copyToName, value);
            }
        }
        // Mutates the caller's IndexData: a target name that already had a value is overwritten by
        // the merged string.
        indexData.getValues().putAll(copyToData.getValues());
    }

    private static List<Field> getFieldsByMask(IndexData indexData, IndexForm form, int mask,
        String fieldName, String indexFieldName) {
        // default not analyze type
        FieldType originalType = new FieldType();
        // Both types start untokenized and unindexed; the flag checks below switch features on.
        originalType.setTokenized(false);

        FieldType standardAnalyzerType = new FieldType();
        standardAnalyzerType.setTokenized(false);

        // add number or vector types of data
        List<Field> fields = addNumberFields(mask, indexData, form, fieldName,
            indexFieldName);
        // Number encoding wins if it produced any field. A number mask whose values are missing
        // yields an empty list and falls through to the vector and text paths.
        if (fields != null && !fields.isEmpty()) {
            fields.add(new StringField("_field_names", indexFieldName, Field.Store.NO));
            return fields;
        }
        fields = addVectorFields(mask, indexData, form, fieldName, indexFieldName);
        if (fields != null && !fields.isEmpty()) {
            fields.add(new StringField("_field_names", indexFieldName, Field.Store.NO));
            return fields;
        }

        // set index
        if (form.isIndexed()) {
            // Indexed text keeps frequencies, positions and offsets, plus full term vectors, in
            // both the original and the standard-analyzer types.
            originalType.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
            standardAnalyzerType.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);

            originalType.setStoreTermVectors(true);
            originalType.setStoreTermVectorOffsets(true);
            originalType.setStoreTermVectorPositions(true);
            originalType.setStoreTermVectorPayloads(true);

            standardAnalyzerType.setStoreTermVectors(true);
            standardAnalyzerType.setStoreTermVectorOffsets(true);
            standardAnalyzerType.setStoreTermVectorPositions(true);
            standardAnalyzerType.setStoreTermVectorPayloads(true);
        }

        //set tokenized
        if (form.isTokenized()) {
            // Tokenizing both types is what later enables the _standard and _standard_* variants,
            // since those check standardAnalyzerType.tokenized().
            originalType.setTokenized(true);
            standardAnalyzerType.setTokenized(true);
        }

        // if only standard analyzer
        if (form.isOnlyStandardAnalyzer()) {
            // Replaces the original type with a fresh one that has no index options. The original
            // field is then written only if it is also stored (set just below), while the
            // standard-analyzer variants keep their settings.
            originalType = new FieldType();
            originalType.setTokenized(false);
        }

        // set store

        if (form.isStore()) {
            originalType.setStored(true);
        }

        List<Field> valueFields = addValuesFields(indexData, form, mask, fieldName, indexFieldName,
            originalType, standardAnalyzerType);
        valueFields.add(new StringField("_field_names", indexFieldName, Field.Store.NO));
        return valueFields;
    }

    private static List<Field> addValuesFields(IndexData indexData, IndexForm form, int mask,
        String fieldName, String indexFieldName, FieldType originalType,
        FieldType standardAnalyzerType) {
        // Each non-null string value yields its own set of fields; a null array yields only the
        // _field_names entry added by the caller.
        String[] values = indexData.getStrings(fieldName);
        List<Field> fields = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (value == null) {
                    continue;
                }
                // support cut
                if (form.getMaxIndexLength() != null
                    && value.length() > form.getMaxIndexLength()) {
                    // Truncation applies before every derived field, including sort and _original.
                    // For example, a max length of 5 turns "abcdefgh" into "abcde".
                    value = value.substring(0, form.getMaxIndexLength());
                }
                // Skips the main field when it would be neither stored nor indexed, which happens
                // for example with only-standard-analyzer and no store flag.
                if (originalType.stored() || originalType.indexOptions() != IndexOptions.NONE) {
                    fields.add(new Field(indexFieldName, value, originalType));
                }

                // sort mask
                if ((mask & 0x100) == 0x100) {
                    // Sorted doc values hold the (possibly truncated) raw value; with several
                    // values each adds its own entry under the same name.
                    fields.add(new SortedDocValuesField(indexFieldName, new BytesRef(value)));
                }
                // index standard analyzer
                if (standardAnalyzerType.tokenized() && form.isIndexed()) {
                    // Needs both tokenization and indexing; the _standard variant uses the
                    // standard-analyzer field type.
                    fields.add(new Field(indexFieldName + "_standard", value,
                        standardAnalyzerType));
                }
                // Phonetic and homonym flags both feed the same _phonetic field name.
                if (form.isPhonetic() || form.isHomonym()) {
                    // index standard analyzer and not only standard
                    if (!form.isOnlyStandardAnalyzer()) {
                        fields.add(new Field(indexFieldName + "_phonetic", value,
                            standardAnalyzerType));
                    }
                    // If standardTokenized is true, then the standard analyzer is indexed
                    if (standardAnalyzerType.tokenized()) {
                        // Added whenever tokenized, even for only-standard-analyzer forms, which
                        // get no plain _phonetic field.
                        fields.add(new Field(indexFieldName + "_standard_phonetic", value,
                            standardAnalyzerType));
                    }
                }
                if (form.isPhoneticFirstLetter()) {
                    // index standard analyzer and not only standard
                    if (!form.isOnlyStandardAnalyzer()) {
                        fields.add(new Field(indexFieldName + "_phoneticFirstLetter", value,
                            standardAnalyzerType));
                    }
                    // If standardTokenized is true, then the standard analyzer is indexed
                    if (standardAnalyzerType.tokenized()) {
                        // Mirrors the phonetic branch above for first-letter phonetic fields.
                        fields.add(new Field(indexFieldName + "_standard_phoneticFirstLetter",
                            value, standardAnalyzerType));
                    }
                }

                if (form.isSynonym()) {
                    // index standard analyzer and not only standard
                    if (!form.isOnlyStandardAnalyzer()) {
                        // Synonyms have no _standard variant; only-standard-analyzer forms get no
                        // synonym field.
                        fields.add(new Field(indexFieldName + "_synonym", value,
                            standardAnalyzerType));
                    }
                }

                // Runs last for each value and adds exact-match terms independent of the field
                // types above.
                addOriginalFields(fields, form, indexFieldName, value);
            }
        }
        return fields;
    }

    private static void addOriginalFields(List<Field> fields, IndexForm form, String indexFieldName,
        String value) {
        if (form.isOriginal()) {
            // The raw value is indexed as one untokenized, unstored term for exact matching.
            fields.add(new StringField(indexFieldName + "_original", value, Field.Store.NO));
            if (form.isCaseInsensitive()) {
                // Lower-cases with the root locale and strips all whitespace, e.g. "Foo Bar"
                // becomes "foobar". A second term is added only when this differs from the raw
                // value, so "foobar" itself is not duplicated.
                String normalizedValue = value.toLowerCase(Locale.ROOT).replaceAll("\\s", "");
                if (!normalizedValue.equals(value)) {
                    fields.add(new StringField(indexFieldName + "_original", normalizedValue, Field.Store.NO));
                }
            }
        }
    }

    private static List<Field> addNumberFields(int mask, IndexData indexData, IndexForm form,
        String fieldName, String indexFieldName) {

        // long, float, double and date masks
        if ((mask & 0x400) == 0x400) {
            return addLongFields(indexData, form, fieldName, indexFieldName, mask);
        } else if ((mask & 0x800) == 0x800) {
            return addFloatFields(indexData, form, fieldName, indexFieldName);
        } else if ((mask & 0x1000) == 0x1000) {
            return addDoubleFields(indexData, form, fieldName, indexFieldName);
        } else if ((mask & 0x4000) == 0x4000) {
            return addDateFields(indexData, form, fieldName, indexFieldName, mask);
        }

        // Returns an empty mutable list so the caller can go on to the vector and text checks.
        return new ArrayList<>();
    }

    private static List<Field> addDateFields(IndexData indexData, IndexForm form, String fieldName,
        String indexFieldName, int mask) {
        List<Field> fields = new ArrayList<>();
        // Dates are read as longs, and nothing is emitted unless the form is indexed, even when
        // store is set.
        Long[] longs = indexData.getLongs(fieldName);
        if (longs == null) {
            return fields;
        }
        for (long dateValue : longs) {
            if (form.isIndexed()) {
                // seconds -> ms
                if (dateValue < 10000000000L) {
                    dateValue *= 1000;
                }
                fields.add(new LongPoint(indexFieldName, dateValue));

                // sort mask
                if ((mask & 0x100) == 0x100) {
                    fields.add(new NumericDocValuesField(indexFieldName, dateValue));
                }
                if (form.isStore()) {
                    fields.add(new StoredField(indexFieldName, dateValue));
                }
                // Adds separate int fields for the calendar parts, so queries can filter on year,
                // month, weekday and so on.
                addDateIndexed(fields, dateValue, form, indexFieldName);
            }
        }
        return fields;
    }

    private static void addDateIndexed(List<Field> fields, long dateValue, IndexForm form,
        String indexFieldName) {
        // Expects a string whose date part and time part are separated by a space; date[1] is then
        // split on colons into hour, minute and second.
        String stringValue = TimesUtil.getFullTimeWithBar(dateValue);
        String[] date = stringValue.split(" ");
        DateParseUtil parseUtil = new DateParseUtil(date[0]);
        String[] time = date[1].split(":");
        // Date parts that the parser cannot produce are skipped individually; the weekday is
        // always added.
        if (parseUtil.getYear() != null) {
            addDateInt(fields, parseUtil.getYear(), form, "_" + indexFieldName + "_year");
        }
        if (parseUtil.getMonth() != null) {
            addDateInt(fields, parseUtil.getMonth(), form, "_" + indexFieldName + "_month");
        }
        if (parseUtil.getDay() != null) {
            addDateInt(fields, parseUtil.getDay(), form, "_" + indexFieldName + "_day");
        }
        addDateInt(fields, TimesUtil.getWeekNumber(dateValue), form,
            "_" + indexFieldName + "_weekday");
        // Hour, minute and second are all parsed before any is added, so one bad part drops all
        // three and is only logged.
        if (time.length == 3) {
            try {
                int hour = Integer.parseInt(time[0]);
                int minute = Integer.parseInt(time[1]);
                int second = Integer.parseInt(time[2]);
                addDateInt(fields, hour, form, "_" + indexFieldName + "_hour");
                addDateInt(fields, minute, form, "_" + indexFieldName + "_minute");
                addDateInt(fields, second, form, "_" + indexFieldName + "_second");
            } catch (NumberFormatException e) {
                DSLog.et(TAG, "time parse error");
            }
        }
    }

    private static void addDateInt(List<Field> fields, int value, IndexForm form,
        String indexFieldName) {
        // Calendar parts are indexed as int points and optionally stored, but they get no doc
        // values, so unlike addIntPoint they do not support sorting.
        fields.add(new IntPoint(indexFieldName, value));
        if (form.isStore()) {
            fields.add(new StoredField(indexFieldName, value));
        }
    }

    private static List<Field> addLongFields(IndexData indexData, IndexForm form, String fieldName,
        String indexFieldName, int mask) {
        List<Field> fields = new ArrayList<>();
        Long[] longs = indexData.getLongs(fieldName);
        if (longs == null) {
            return fields;
        }
        for (long longValue : longs) {
            if (form.isIndexed()) {
                // Unlike dates, longs are taken as given, and storage does not depend on indexing.
                fields.add(new LongPoint(indexFieldName, longValue));
            }
            // sort mask
            if (form.isIndexed()
                && (mask & 0x100) == 0x100) {
                // Sort doc values are written only for indexed longs that carry the sort bit.
                fields.add(new NumericDocValuesField(indexFieldName, longValue));
            }
            if (form.isStore()) {
                fields.add(new StoredField(indexFieldName, longValue));
            }
        }
        return fields;
    }

    private static List<Field> addFloatFields(IndexData indexData, IndexForm form, String fieldName,
        String indexFieldName) {
        List<Field> fields = new ArrayList<>();
        Float[] floats = indexData.getFloats(fieldName);
        if (floats == null) {
            return fields;
        }
        // Floats and doubles never get sort doc values, whatever the mask.
        for (float floatValue : floats) {
            if (form.isIndexed()) {
                fields.add(new FloatPoint(indexFieldName, floatValue));
            }
            if (form.isStore()) {
                fields.add(new StoredField(indexFieldName, floatValue));
            }
        }
        return fields;
    }

    private static List<Field> addDoubleFields(IndexData indexData, IndexForm form,
        String fieldName, String indexFieldName) {
        List<Field> fields = new ArrayList<>();
        Double[] doubles = indexData.getDoubles(fieldName);
        if (doubles == null) {
            return fields;
        }
        for (double doubleValue : doubles) {
            if (form.isIndexed()) {
                fields.add(new DoublePoint(indexFieldName, doubleValue));
            }
            if (form.isStore()) {
                fields.add(new StoredField(indexFieldName, doubleValue));
            }
        }
        return fields;
    }

    private static List<Field> addVectorFields(int mask, IndexData indexData, IndexForm form,
        String fieldName, String indexFieldName) {
        // vector mask
        if ((mask & 0x20000) == 0x20000) {
            return addKnnVectorFields(indexData, form, fieldName, indexFieldName);
        }
        return new ArrayList<>();
    }

    private static List<Field> addKnnVectorFields(IndexData indexData, IndexForm form,
        String fieldName, String indexFieldName) {
        List<Field> fields = new ArrayList<>();
        // floatValue() is called on the vector object without a null check, so only its float
        // array is null-checked.
        float[] vectorFloats = indexData.getAsVector(fieldName).floatValue();
        if (vectorFloats == null) {
            return fields;
        }
        if (form.isStore()) {
            // The stored copy is the raw bytes from floats2bytes, which bytes2Floats decodes on
            // read.
            fields.add(new StoredField(indexFieldName, floats2bytes(vectorFloats)));
        }
        if (form.isIndexed()) {
            // The searchable vector lives under a separate "_vector" name and uses dot-product
            // similarity, while the stored bytes keep the plain field name.
            fields.add(new KnnVectorField(indexFieldName + "_vector", vectorFloats,
                VectorSimilarityFunction.DOT_PRODUCT));
        }
        return fields;
    }

    /**
     * document transforms indexData.
     *
     * @param docId docId
     * @param indexReader indexReader
     * @param indexFormMap indexFormMap
     * @return indexData
     * @throws IOException if the document cannot be read
     */
    public static IndexData toIndexData(int docId, IndexReader indexReader,
        Map<String, IndexForm> indexFormMap) throws IOException {
        // Passes null for both the field set and the renaming function.
        return toIndexData(docId, indexReader, indexFormMap, null, null);
    }

    /**
     * document transforms indexData.
     *
     * @param docId docId
     * @param indexReader indexReader
     * @param indexFormMap indexFormMap
     * @param fieldsToLoad   fieldsToLoad
     * @return indexData
     * @throws IOException if the document cannot be read
     */
    public static IndexData toIndexData(int docId, IndexReader indexReader,
        Map<String, IndexForm> indexFormMap, Set<String> fieldsToLoad) throws IOException {
        InternalResult result = internalToIndexData(docId, indexReader, indexFormMap, fieldsToLoad,
            null);
        // Unwraps the result, dropping the previous-doc cursor that is only needed by the nested
        // recursion.
        return result == null ? null : result.data;
    }

    /**
     * document transforms indexData.
     *
     * @param docId docId
     * @param indexReader indexReader
     * @param indexFormMap indexFormMap
     * @param fieldsToLoad   fieldsToLoad
     * @param replaceFieldFunc replaceFieldFunc
     * @return indexData
     * @throws IOException if the document cannot be read
     */
    public static IndexData toIndexData(int docId, IndexReader indexReader,
        Map<String, IndexForm> indexFormMap, Set<String> fieldsToLoad,
        Function<String, String> replaceFieldFunc)
        throws IOException {
        InternalResult result = internalToIndexData(docId, indexReader, indexFormMap, fieldsToLoad,
            replaceFieldFunc);
        return result == null ? null : result.data;
    }

    private static InternalResult internalToIndexData(int docId, IndexReader indexReader,
        Map<String, IndexForm> indexFormMap, Set<String> fieldsToLoad,
        Function<String, String> replaceFieldFunc) throws IOException {
        // Null reader or form map yields null here, which also ends the nested-child loop in the
        // caller.
        if (indexReader == null || indexFormMap == null) {
            DSLog.et(TAG, "Failed to convert document to indexData, error: null input parameter");
            return null;
        }
        // nested child documents precede their parent
        int curDocId = docId - 1;

        // Reads the stored fields of the document, restricted to fieldsToLoad.
        Document document = indexReader.document(docId, fieldsToLoad);
        IndexData indexData = new IndexData();
        Map<String, List<Object>> resultData = new HashMap<>();
        for (IndexableField indexableField : document.getFields()) {
            String fieldName = indexableField.name();
            if (replaceFieldFunc != null) {
                // The renaming runs before the form lookup, so it can map stored names onto the
                // keys of indexFormMap.
                fieldName = replaceFieldFunc.apply(fieldName);
            }
            String realFieldName = IndexFormService.getChildField(fieldName);
            // Stored fields without a matching form, such as derived variants, are ignored.
            if (!indexFormMap.containsKey(realFieldName)) {
                continue;
            }
            IndexForm indexForm = indexFormMap.get(realFieldName);
            // The list is created even for vector fields, but vector values bypass it; the empty
            // list is dropped in the final loop.
            List<Object> fieldValues = resultData.computeIfAbsent(realFieldName,
                k -> new ArrayList<Object>());

            // vector mask
            if ((indexForm.getIndexFiledTypeMask() & 0x20000) == 0x20000) {
                if (indexableField.binaryValue() != null) {
                    // A vector is decoded straight into the data as a Float array, overwriting any
                    // earlier value for that name.
                    indexData.put(realFieldName, bytes2Floats(indexableField.binaryValue().bytes));
                }
            } else {
                if (!indexForm.isNested() || indexForm.getNestedIndexForms() == null
                    || indexForm.getNestedIndexForms().isEmpty()) {
                    // Plain fields collect every stored string in document order, so multi-valued
                    // fields come back as arrays.
                    fieldValues.add(indexableField.stringValue());
                    continue;
                }

                int count = indexableField.numericValue() != null
                    ? indexableField.numericValue().intValue() : 0;
                Map<String, IndexForm> childIndexFormMap = indexForm.getNestedIndexFormMap();
                while (count > 0) {
                    // Each child call returns the doc id just below its own descendants, so
                    // grandchildren are skipped over rather than read as siblings.
                    InternalResult internalResult = internalToIndexData(curDocId, indexReader,
                        childIndexFormMap, fieldsToLoad, replaceFieldFunc);
                    if (internalResult == null) {
                        break;
                    }
                    if (!internalResult.data.isEmpty()) {
                        // Inserting at the front restores the original child order, because
                        // children are read from the last one backwards; an empty child still
                        // counts toward the total.
                        fieldValues.add(0, internalResult.data);
                    }
                    curDocId = internalResult.prevDoc;
                    count--;
                }
            }

        }
        for (Map.Entry<String, List<Object>> stringListEntry : resultData.entrySet()) {
            // Only names that gathered at least one value get an entry, so the vector placeholders
            // and childless nested fields are left out.
            if (!stringListEntry.getValue().isEmpty()) {
                indexData.getValues().put(stringListEntry.getKey(),
                    stringListEntry.getValue().toArray(new Object[0]));
            }
        }

        // curDocId now points just below the earliest child consumed, which the parent's loop uses
        // to find the next sibling's children.
        return new InternalResult(curDocId, indexData);
    }

    /**
     * Always writes an int point and sort doc values, and the stored value only on request. A null
     * value fails on unboxing.
     */
    public static void addIntPoint(Document document, String fieldName,
        Integer value, boolean isStore) {
        // add index
        document.add(new IntPoint(fieldName, value));

        // add sort doc value
        document.add(new NumericDocValuesField(fieldName, value));

        // store
        if (isStore) {
            document.add(new StoredField(fieldName, value));
        }
    }

    public static float[] bytes2floats(byte[] bytes) {
        // Reads big-endian floats in groups of four bytes; trailing bytes beyond a multiple of
        // four are ignored, e.g. 10 bytes give 2 floats.
        float[] floats = new float[bytes.length / 4];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        for (int i = 0; i < floats.length; i++) {
            floats[i] = buffer.getFloat();
        }
        return floats;
    }

    /**
     * Boxed counterpart of bytes2floats, used when reading stored vectors into IndexData.
     */
    public static Float[] bytes2Floats(byte[] bytes) {
        Float[] floats = new Float[bytes.length / 4];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        for (int i = 0; i < floats.length; i++) {
            floats[i] = buffer.getFloat();
        }
        return floats;
    }

    public static byte[] floats2bytes(float[] floats) {
        // Writes each float as four big-endian bytes, the layout the bytes2 methods read back.
        ByteBuffer buffer = ByteBuffer.allocate(floats.length * 4);
        for (float f : floats) {
            buffer.putFloat(f);
        }
        return buffer.array();
    }

    public static byte[] floats2bytes(Float[] floats) {
        // Each element is unboxed as it is written, so the array must not hold nulls.
        ByteBuffer buffer = ByteBuffer.allocate(floats.length * 4);
        for (float f : floats) {
            buffer.putFloat(f);
        }
        return buffer.array();
    }

    private static class NestedFieldAndCount {

        /**
         * Nested name of the field whose children were indexed as separate documents.
         */
        final String fieldName;

        /**
         * Number of child values in the data, including any that produced no document.
         */
        final int childCount;

        public NestedFieldAndCount(String fieldName, int childCount) {
            this.fieldName = fieldName;
            this.childCount = childCount;
        }
    }

    private static class InternalResult {

        /**
         * Doc id immediately below the last child document consumed, used as the starting point
         * for reading the next group of children.
         */
        final int prevDoc;

        final IndexData data;

        public InternalResult(int prevDoc, IndexData data) {
            this.prevDoc = prevDoc;
            this.data = data;
        }
    }
}
