/*
 * Pairs an integer result code with the list of ScanCodeInfo entries from one scan, as a plain
 * mutable holder with no parceling or copying.
 */
package com.hihonor.mcs.intelligence.visionkit.data.codescan;

import java.util.List;

public class QrcodeScanResults {
    int resultCode;
    List<ScanCodeInfo> scanCodeInfoArrayList;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<ScanCodeInfo> getScanCodeInfoArrayList() {
        return scanCodeInfoArrayList;
    }

    public void setScanCodeInfoArrayList(List<ScanCodeInfo> scanCodeInfoArrayList) {
        this.scanCodeInfoArrayList = scanCodeInfoArrayList;
    }

    /**
     * Copies only the list reference from the given instance, so both objects share one list. A
     * null argument throws NullPointerException.
     */
    public void setQrcodeScanResults(QrcodeScanResults qrcodeScanResults) {
        this.scanCodeInfoArrayList = qrcodeScanResults.getScanCodeInfoArrayList();
    }
}
