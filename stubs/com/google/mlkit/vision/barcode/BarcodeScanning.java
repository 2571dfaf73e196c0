// Stand-in for ML Kit's BarcodeScanning: gives a scanner that decodes with ZXing (com.google.zxing:core).
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZxingBarcodeScanner(options.getBarcodeFormats());
    }
}
