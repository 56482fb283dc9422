/*
 * Builds its screen in code as a vertical stack: the status text, a signature pad that stays
 * hidden until asked for, and a single button. On its first creation it starts the charge or
 * refund on the proxy and then registers itself as the proxy's callback. The proxy then drives the
 * screen through onStatusChanged, onCustomerSignatureRequired and onCompleted. The button serves
 * two roles: while the pad is visible it sends the signature, otherwise it asks to abort. The
 * screen closes only from onCompleted, after the result intent is set.
 */
package com.lordevia.ezpossdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

import java.math.BigDecimal;

/**
 * The SDK's payment screen. It answers the intents of TransactionSession.builder() (action
 * TransactionSession.ACTION_TRANSACTION): it charges or refunds through StatefulTransactionProviderProxy
 * with the provider mode and credentials of TransactionSession.getSession(), shows the state of the
 * process, lets the customer sign when asked, and ends with EZFactory.RESULT_CODE_APPROVED or
 * RESULT_CODE_FAILED; the result extras hold the transaction identifier and the session's amounts.
 */
public class TransactionActivity extends Activity implements StatefulTransactionProviderProxy.Callback, AbstractTransactionFragment.Interaction {

    public static final String RESULT_EXTRA_TRANSACTION_AID = "RESULT_EXTRA_TRANSACTION_AID";
    public static final String RESULT_EXTRA_BASE_AMOUNT = "RESULT_EXTRA_BASE_AMOUNT";
    public static final String RESULT_EXTRA_EXTRA_AMOUNT = "RESULT_EXTRA_EXTRA_AMOUNT";
    public static final String RESULT_EXTRA_TRANSACTION_SALES_LOCATION = "RESULT_EXTRA_TRANSACTION_SALES_LOCATION";

    /**
     * Taken once per activity instance; creation and destruction attach and detach this activity
     * as its callback.
     */
    private final StatefulTransactionProviderProxy proxy = StatefulTransactionProviderProxy.getInstance();
    private TextView status;
    private SignatureView signature;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        signature = new SignatureView(this);
        signature.setVisibility(View.GONE);
        button = new Button(this);
        button.setText(android.R.string.cancel);
        // Whether the press means OK or Cancel is decided by the pad's visibility, which
        // onCustomerSignatureRequired sets and the OK branch resets.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signature.getVisibility() == View.VISIBLE) {
                    signature.setVisibility(View.GONE);
                    button.setText(android.R.string.cancel);
                    // The bitmap is taken from the pad's current size and strokes, so it holds
                    // exactly what the customer drew before pressing OK.
                    proxy.submitCustomerSignature(signature.toBitmap(), false);
                } else {
                    onAbortTransactionButtonClicked();
                }
            }
        });
        layout.addView(status);
        // A height of 0 with weight 1 gives the pad all the space left between the status text and
        // the button.
        layout.addView(signature, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(button);
        setContentView(layout);

        // Starting is skipped when state is being restored or the proxy already reports a start,
        // so only one charge or refund begins; later creations only re-attach the callback.
        if (savedInstanceState == null && !proxy.isStarted()) {
            Intent intent = getIntent();
            TransactionSession session = TransactionSession.getSession();
            try {
                if (intent.getBooleanExtra(TransactionSession.EXTRA_REFUND, false)) {
                    proxy.startRefund(this, session.getProviderMode(), session.getMerchantIdentifier(), session.getMerchantSecret(),
                            intent.getStringExtra(TransactionSession.EXTRA_TRANSACTION_IDENTIFIER),
                            intent.getStringExtra(TransactionSession.EXTRA_SUBJECT),
                            intent.getStringExtra(TransactionSession.EXTRA_CUSTOM_IDENTIFIER));
                } else {
                    proxy.startCharge(this, session.getProviderMode(), session.getMerchantIdentifier(), session.getMerchantSecret(),
                            (BigDecimal) intent.getSerializableExtra(TransactionSession.EXTRA_AMOUNT),
                            (Currency) intent.getSerializableExtra(TransactionSession.EXTRA_CURRENCY),
                            intent.getStringExtra(TransactionSession.EXTRA_SUBJECT),
                            intent.getStringExtra(TransactionSession.EXTRA_CUSTOM_IDENTIFIER),
                            intent.getBooleanExtra(TransactionSession.EXTRA_TIPPING, false));
                }
            } catch (MposRuntimeException e) {
                // The provider could not be created (e.g. its resources failed the integrity check).
                onCompleted(null, e.getError());
                // onCompleted has already set the failed result and called finish(), so the
                // callback is not registered for this closing screen.
                return;
            }
        }
        proxy.setCallback(this);
    }

    @Override
    protected void onDestroy() {
        // Detaching stops the proxy from calling back into an activity whose views are gone.
        proxy.setCallback(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it only asks for an abort, and the screen stays
        // until onCompleted.
        onAbortTransactionButtonClicked();
    }

    @Override
    public void onAbortTransactionButtonClicked() {
        // If the proxy is not started, has no details yet, or says it cannot abort, the press is
        // ignored.
        if (proxy.isStarted() && proxy.getTransactionDetails() != null && proxy.canAbort()) {
            proxy.abort();
        }
    }

    @Override
    public void onCustomerSignatureRequired() {
        signature.clear();
        signature.setVisibility(View.VISIBLE);
        button.setText(android.R.string.ok);
    }

    @Override
    public void onStatusChanged(TransactionProcessDetails details, Transaction transaction) {
        // Each information line of the details becomes one line of the status text.
        status.setText(TextUtils.join("\n", details.getInformation()));
    }

    @Override
    public void onCompleted(Transaction transaction, MposError error) {
        // Approval needs all three conditions; a null error with a transaction in any status other
        // than APPROVED still ends with RESULT_CODE_FAILED.
        boolean approved = error == null && transaction != null && transaction.getStatus() == TransactionStatus.APPROVED;
        Intent result = new Intent();
        if (transaction != null) {
            result.putExtra(RESULT_EXTRA_TRANSACTION_AID, transaction.getIdentifier());
        }
        // These session fields are null after prepare() until something sets them, so the extras
        // may carry null.
        result.putExtra(RESULT_EXTRA_BASE_AMOUNT, TransactionSession.amount);
        result.putExtra(RESULT_EXTRA_EXTRA_AMOUNT, TransactionSession.tipAmount);
        result.putExtra(RESULT_EXTRA_TRANSACTION_SALES_LOCATION, TransactionSession.session == null ? null : TransactionSession.session.get("SALES_LOCATION_ID"));
        setResult(approved ? EZFactory.RESULT_CODE_APPROVED : EZFactory.RESULT_CODE_FAILED, result);
        // Skipped on the start-failure path, where the proxy may have no transaction details to
        // clear.
        if (proxy.getTransactionDetails() != null) {
            proxy.clearIfFinished();
        }
        finish();
    }

    /**
     * The customer's signature, drawn with a finger.
     */
    static class SignatureView extends View {
        /**
         * One path holds every stroke, so clear() is the only way to erase them.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            setBackgroundColor(Color.WHITE);
        }

        void clear() {
            path.reset();
            invalidate();
        }

        Bitmap toBitmap() {
            // Bitmap.createBitmap rejects a zero width or height, which a pad that was never laid
            // out would have; the 1-pixel minimum avoids that.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A touch-down starts a new stroke without joining it to the last one; every other
            // event, such as a move or a lift, extends the stroke with a straight segment to the
            // touch point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
