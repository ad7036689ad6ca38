/*
 * Lets subclasses scan a barcode with ZXing and then save a piece of equipment in the background.
 * scan launches the scanner, onActivityResult parses the reply, and the scanned text goes to the
 * subclass through onReceiveResult. AsyncEquipmentWriter writes an Equipment through
 * FilePojoBridge on a worker thread and reports back on the main thread. On failure it shows a
 * yellow indefinite snackbar with RETRY. On success it shows a message based on the equipment's
 * action, and two seconds later it opens Main and finishes the scanning activity.
 */
package com.valrinix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.valrinix.ceresdroid.R;
import com.valrinix.core.FilePojoBridge;
import com.valrinix.server.model.Equipment;

import java.io.IOException;

public abstract class EquipmentScanner extends PermissionsRequester {

    /**
     * Starts the ZXing scanner activity; its answer comes back through onActivityResult below.
     */
    protected void scan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult decodes the scanner's reply from the request code, result code and
        // intent; getContents holds the scanned text, which is passed to the subclass unchanged.
        IntentResult scanResult =
                IntentIntegrator.parseActivityResult(requestCode,
                        resultCode,
                        intent);
        onReceiveResult(scanResult.getContents());
    }

    /**
     * Subclass hook that receives the scanned contents delivered by onActivityResult.
     */
    protected abstract void onReceiveResult(String scanResult);

    /**
     * The context, equipment and view are kept so that a retry can rebuild an identical task.
     */
    protected static class AsyncEquipmentWriter extends AsyncTask<Void, Void, Exception> {

        private final Context context;
        private final Equipment equipment;
        private final View view;

        public AsyncEquipmentWriter(Context context, Equipment equipment, View view) {
            this.context = context;
            this.equipment = equipment;
            this.view = view;
        }

        @WorkerThread
        @Override
        protected Exception doInBackground(Void... voids) {
            // The IOException is returned rather than thrown so that onPostExecute can choose
            // between the error UI and the success UI; a null return means the write succeeded.
            Exception exception = null;
            try {
                FilePojoBridge.getInstance().writeEquipment(equipment);
            } catch (IOException ioe) {
                exception = ioe;
                ioe.printStackTrace();
            }
            return exception;
        }

        @MainThread
        @Override
        public void onPostExecute(Exception exception) {
            if (exception != null) {
                String errorMessage = "ERROR SAVING " + equipment.getName();
                // The snackbar stays until the user acts. RETRY creates a new task because an
                // AsyncTask instance can only be executed once.
                Snackbar snackbar = Snackbar.make(view, errorMessage, Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View actionButton) {
                                new AsyncEquipmentWriter(context, equipment, view).execute();
                            }
                        }).setActionTextColor(Color.YELLOW);
                TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarTextView.setTextColor(Color.YELLOW);
                snackbar.show();
            } else {
                // The message stays empty when the action is neither INSTALL nor REMOVE; the
                // snackbar is still shown and the activity still closes.
                String message = "";
                if (equipment.getAction().equals(Equipment.Action.INSTALL))
                    message = equipment.getName() + " Installed";
                else if (equipment.getAction().equals(Equipment.Action.REMOVE))
                    message = "Removed";
                final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
                // The Handler is created in onPostExecute, which runs on the main thread, so the
                // runnable also runs there after 2000 ms. The cast requires the context to be an
                // EquipmentScanner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snackbar.dismiss();
                        context.startActivity(new Intent(context, Main.class));
                        ((EquipmentScanner) context).finish();
                    }
                }, 2000);
            }
        }
    }
}
