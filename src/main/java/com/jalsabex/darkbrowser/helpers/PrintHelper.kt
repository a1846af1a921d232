/*
 * Saves the page shown in a WebView as a PDF through the system print service and reports the
 * outcome with toasts. saveAsPdf builds a job name, hands the WebView's print adapter to
 * PrintManager with A4, 300 dpi, no-margin attributes, stores the returned job and sets the shared
 * status to STARTED. ObservePrintJobStatus, while it is in composition, reacts to that status
 * change by polling the stored job once per second until it completes, fails or is cancelled. It
 * then shows a toast, writes the final status and clears the stored job.
 */
package com.jalsabex.darkbrowser.helpers

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintJob
import android.print.PrintManager
import android.webkit.WebView
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PrintHelper {
    /**
     * Compose snapshot state, so a write here from saveAsPdf changes the key of the LaunchedEffect
     * in ObservePrintJobStatus and restarts it.
     */
    private var printJobStatus by mutableStateOf(PrintJobStatus.IDLE)
    /**
     * Shared hand-off from saveAsPdf to the observer; cleared after an immediate failure or once
     * polling ends.
     */
    private var currentPrintJob: PrintJob? = null

    fun saveAsPdf(context: Context, webView: WebView) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager
        if (printManager == null) {
            Toast.makeText(context, "Printing service not available", Toast.LENGTH_LONG).show()
            return
        }

        // The name is the page host followed by an underscore and the current hour, minute, day,
        // month and year as digits. URL throws on a null or malformed address, which gives the
        // unknown_page_ prefix instead.
        val jobName = try {
            val pageUrl = URL(webView.url)
            val hostName = pageUrl.host
            "${hostName}_${SimpleDateFormat("HHmmddMMyyyy", Locale.ENGLISH).format(Date())}"
        } catch (e: Exception) {
            "unknown_page_${SimpleDateFormat("HHmmddMMyyyy", Locale.ENGLISH).format(Date())}"
        }

        val printAdapter = webView.createPrintDocumentAdapter(jobName)

        // Requests a 300 by 300 dpi resolution labelled pdf, with no minimum margins.
        val printAttributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 300, 300))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        
        try {
            // PrintJob may be null if the job could not be created.
            val newPendingPrintJob: PrintJob? = printManager.print(jobName, printAdapter, printAttributes)
            
            // Update status to started, this will trigger the LaunchedEffect in the composable
            printJobStatus = PrintJobStatus.STARTED
            currentPrintJob = newPendingPrintJob

            // Check for immediate failure directly on the captured PrintJob
            if (newPendingPrintJob?.isFailed == true) {
                Toast.makeText(context, "Failed to start print job (initial failure)", Toast.LENGTH_LONG).show()
                printJobStatus = PrintJobStatus.FAILED
                currentPrintJob = null
            }
            // For a null job, currentPrintJob was already set to null above, so the observer finds
            // nothing to poll.
            if (newPendingPrintJob == null) {
                 Toast.makeText(context, "Failed to start print job (null PrintJob)", Toast.LENGTH_LONG).show()
                 printJobStatus = PrintJobStatus.FAILED
            }
        } catch (e: Exception) {
            // Any exception from print lands here and leaves currentPrintJob as it was.
            Toast.makeText(context, "Exception while starting print job: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
            printJobStatus = PrintJobStatus.FAILED
        }
    }

    @Composable
    fun ObservePrintJobStatus() {
        val context = LocalContext.current
        val coroutineScope = rememberCoroutineScope() // Remember the scope
        var activePrintJob by remember { mutableStateOf<PrintJob?>(null) }

        // Later writes of COMPLETED, FAILED or CANCELLED restart this effect too, but only STARTED
        // launches polling.
        LaunchedEffect(printJobStatus) { // Keyed on printJobStatus
            if (printJobStatus == PrintJobStatus.STARTED) {
                activePrintJob = currentPrintJob // Remember the current print job

                // The loop runs in the remembered scope, not the effect's own scope, so a change
                // of the status key does not cancel it; it stops only when the composable leaves
                // composition.
                activePrintJob?.let { pjAtEffectStart ->
                    coroutineScope.launch(Dispatchers.Main) { // Use the scope
                        // Loop while the captured PrintJob instance is neither completed, failed, nor cancelled
                        while (!pjAtEffectStart.isCompleted && !pjAtEffectStart.isFailed && !pjAtEffectStart.isCancelled) {
                            // One-second polling means the final toast can appear up to a second
                            // after the job ends.
                            delay(1000) // Wait for 1 second
                        }

                        // After the loop, check the specific state of pjAtEffectStart
                        if (pjAtEffectStart.isCompleted) {
                            Toast.makeText(context, "Page Saved as PDF", Toast.LENGTH_LONG).show()
                            printJobStatus = PrintJobStatus.COMPLETED
                        } else if (pjAtEffectStart.isFailed) {
                            Toast.makeText(context, "Unable to Save as PDF", Toast.LENGTH_LONG).show()
                            printJobStatus = PrintJobStatus.FAILED
                        } else if (pjAtEffectStart.isCancelled) {
                            Toast.makeText(context, "Saving as PDF cancelled", Toast.LENGTH_LONG).show()
                            printJobStatus = PrintJobStatus.CANCELLED
                        }
                        currentPrintJob = null // Clear currentPrintJob after processing
                    }
                }
            }
        }
    }

    /**
     * IDLE is only the initial value; saveAsPdf sets STARTED, and either function sets the three
     * end states.
     */
    enum class PrintJobStatus {
        IDLE,
        STARTED,
        COMPLETED,
        FAILED,
        CANCELLED
    }
}
