/*
 * Shows a back-camera preview, passes each analysis frame to an ML Kit barcode scanner, and
 * submits the first decoded value as a badge scan for the signed-in user. onCreate either starts
 * the camera or asks for permissions, and the permission callback starts it once they are granted.
 * Frames are analyzed on a single background executor. Scan results come back through task
 * listeners. The badgeSubmitted flag lets only one value through to submitBadgeScan, whose server
 * callback shows a toast and closes the screen.
 */
package com.dornera.mainSDK.ui.activities.Event.EventScanner

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.core.UserSessionManager
import app.network.WebApiClient
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import app.ui.showErrorToast
import app.ui.showToast
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.jeunesseglobal.JMobile.R
import ui.BaseActivity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class EventScannerActivity : BaseActivity(), ImageAnalysis.Analyzer {

    companion object {

        /**
         * The storage permission is added only on API 28 and below, so newer devices ask for the
         * camera alone. hasPermissions requires every entry, so a denied storage grant on an older
         * device also ends the activity.
         */
        private val PERMISSIONS: Array<String> = mutableListOf(Manifest.permission.CAMERA).run {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            toTypedArray()
        }
    }

    private lateinit var previewView: PreviewView
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var barCodeScanner: BarcodeScanner
    /**
     * Set before the network request and never reset, so frames that still decode a barcode
     * afterwards are ignored and one badge is submitted per activity instance.
     */
    private var badgeSubmitted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_scanner)
        setActionBarTitle(this, "Badge QR")
        previewView = findViewById(R.id.previewView)

        // Request code 10 must match the check in onRequestPermissionsResult.
        if (hasPermissions()) startCamera()
        else ActivityCompat.requestPermissions(this, PERMISSIONS, 10)

        // Assigned after startCamera is called. bindCameraUseCases still sees it because the
        // provider listener is posted to the main executor and runs only after onCreate returns.
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Detection is limited to the two ML Kit format constants given here, so other symbologies
        // are not reported.
        val options = BarcodeScannerOptions.Builder().setBarcodeFormats(256, 4096).build()
        barCodeScanner = BarcodeScanning.getClient(options)
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Other request codes are ignored. Permissions are re-checked instead of reading
        // grantResults, so a partial grant counts as a denial.
        if (requestCode == 10) {
            if (hasPermissions()) startCamera()
            else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    //region Private Methods

    private fun hasPermissions(): Boolean {
        for (permission in PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(baseContext, permission) != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            bindCameraUseCases(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // get() does not block here because the listener runs only after the future has completed.
        val cameraProvider = cameraProviderFuture.get()
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
        val useCase = ImageCapture.Builder().build()
        val imageAnalysis =
            ImageAnalysis.Builder().build().also { it.setAnalyzer(cameraExecutor, this) }
        val selector = CameraSelector.DEFAULT_BACK_CAMERA

        try {
            // Clears any earlier bindings so that binding again starts from a clean state.
            cameraProvider.unbindAll()
            // Binding to this activity's lifecycle starts and stops the camera along with it. If
            // binding throws, the activity simply finishes.
            cameraProvider.bindToLifecycle(this, selector, preview, useCase, imageAnalysis)
        } catch (ise: Exception) {
            finish()
        }
    }

    @SuppressLint("UnsafeExperimentalUsageError", "UnsafeOptInUsageError")
    override fun analyze(image: ImageProxy) {
        image.image?.let { mediaImage ->
            val inputImage = InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees)
            // The media image belongs to the proxy, so the proxy stays open until processing
            // completes instead of being closed right away.
            barCodeScanner.process(inputImage)
                    .addOnSuccessListener { barcodes -> this.onBarcodesDetected(barcodes) }
                    .addOnFailureListener { e -> this.onScanFailure(e) }
                    .addOnCompleteListener { image.close() }
        } ?: image.close()
        // The frame is closed on every path, even when it has no image, so the analyzer keeps
        // receiving frames. A scanned frame is closed once its scan completes.
    }

    private fun onBarcodesDetected(barcodes: List<Barcode>) {
        if (badgeSubmitted) return
        // Only the first detected barcode is used. If it has no raw value, nothing is submitted
        // and scanning goes on with later frames.
        if (!barcodes.isNullOrEmpty()) barcodes.first()?.let {
            val barcode = it
            barcode.rawValue?.let { value ->
                badgeSubmitted = true
                submitBadgeScan(value)
            }
        }
    }

    private fun onScanFailure(e: Exception) {
        // Failed frames are ignored; the next frame is scanned again.
    }

    private fun submitBadgeScan(value: String) {
        val user = UserSessionManager.instance.currentUser
        // A missing user maps to 0. That value is treated as no session, which ends with an error
        // toast.
        val userPK = user?.mainPK ?: 0L
        if (userPK != 0L) {
            clearActionBarSubtitle(this)
            WebApiClient.instance.addUserBadge(userPK, value) { response ->
                resetActionBarIfAble(this)
                // A success shows userMessage and a failure shows developerMessage. A null or
                // empty message reaches showToast as null, and the activity finishes in both
                // cases.
                val message = when (response.success) {
                    true -> response.userMessage ?: ""
                    else -> response.developerMessage ?: ""
                }
                showToast(message.ifEmpty { null })
                finish()
            }
        } else {
            showErrorToast()
            finish()
        }
    }

    //#endregion
}
