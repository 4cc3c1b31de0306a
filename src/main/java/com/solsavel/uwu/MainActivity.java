/*
 * Turns whatever is typed into edtNormal into a lowercased, regex-rewritten text shown in txtUwU,
 * and bumps a counter on every edit. The user can copy that result or, after a one-time in-app
 * purchase, hear it spoken. onCreate registers the product id, starts the billing connection,
 * checks existing purchases, wires the views and fills uwuMap, which uwu applies in insertion
 * order. Billing callbacks share state with the UI: loadAllSKUs swaps in the real speak-button
 * handler once product details arrive, and isPro decides whether that handler speaks or opens the
 * purchase flow.
 */
package com.solsavel.uwu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private Button btnUwU;
    private Button btnSpeak;
    private EditText edtNormal;
    private TextView txtUwU;
    private TextView txtCounter;
    private TextView txtCopy;
    /**
     * Unlocks speech. It is read by the speak handler installed in loadAllSKUs, set to true by
     * handlePurchase and by the acknowledge callback, and never reset.
     */
    private boolean isPro = false;
    /**
     * Becomes true only when the TextToSpeech init callback reports SUCCESS; playSpeech checks it
     * before speaking.
     */
    private boolean ready2speech = false;
    private Context context;
    private TextToSpeech uwu2speech;
    /**
     * Counts afterTextChanged calls, not distinct conversions, so each keystroke, paste or clear
     * adds one.
     */
    int uwuCount = 0;
    private Timer timer = new Timer();
    private BillingClient billingClient;
    /**
     * Ordered pattern-to-replacement table; LinkedHashMap keeps insertion order, so uwu applies
     * the rules exactly in the order wordList adds them.
     */
    LinkedHashMap<String, String> uwuMap = new LinkedHashMap<String, String>();
    /**
     * Product ids queried by loadAllSKUs; onCreate adds the single id txt2speech.
     */
    private ArrayList<String> skuList = new ArrayList<> ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        skuList.add("txt2speech");
        // The connection is asynchronous and SKU details load later from its setup callback, so
        // the speak button keeps its placeholder handler until then.
        setupBillingClient();

        // Restores isPro for a product bought earlier: each owned txt2speech purchase goes through
        // handlePurchase, which also acknowledges it when needed.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                if (purchase.getSku().equals("txt2speech")) {
                    handlePurchase(purchase);
                }
            }
        }

        btnUwU = findViewById(R.id.btnUwU);
        btnSpeak = findViewById(R.id.btnSpeak);
        edtNormal = findViewById(R.id.edtNormal);
        txtUwU = findViewById(R.id.tviewUwU);
        context = getApplicationContext();
        txtCounter = findViewById(R.id.uwuCounter);
        txtCopy = findViewById(R.id.copyTxt);

        //  Text to speech
        uwu2speech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Init completes asynchronously; any status other than SUCCESS leaves speech
                // disabled, and playSpeech then shows a wait toast.
                ready2speech = status == TextToSpeech.SUCCESS;
            }
        });

        // Lets long converted text scroll inside the TextView instead of being cut off.
        txtUwU.setMovementMethod(new ScrollingMovementMethod());

        btnUwU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the input also fires afterTextChanged, so the output becomes uwu("")
                // (empty) and the counter still goes up by one.
                if ( edtNormal.getText() != null ) {
                    edtNormal.setText("");
                }
            }
        });

        txtUwU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies only when there is output; the clip label comes from a string resource
                // and a toast confirms.
                if (txtUwU.length() > 0) {
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.uwu1), txtUwU.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, R.string.uwu, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Placeholder handler. loadAllSKUs replaces it once the txt2speech product details
                // arrive, so until then pressing speak only shows this toast.
                Toast.makeText(context, R.string.woopsUwu, Toast.LENGTH_SHORT).show();
            }
        });

        txtCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same copy behaviour as tapping txtUwU itself.
                if (txtUwU.length() > 0) {
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.uwu1), txtUwU.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, R.string.uwu, Toast.LENGTH_SHORT).show();
                }
            }
        });

        edtNormal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the whole output from the full input on every change rather than
                // converting only the edited part.
                if ( edtNormal.getText() != null ) {
                    txtUwU.setText(uwu(edtNormal.getText().toString()));
                    uwuCount++;
                    txtCounter.setText(getResources().getString(R.string.timesUwU) + uwuCount);
                }
            }
        });

        // uwuMap is filled after the watcher is attached. Typing can only start once onCreate
        // returns, so every rule is present by the first conversion.
        wordList();
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine created in onCreate.
        uwu2speech.shutdown();
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Each rule runs on the output of the rules before it. For example, "hello" becomes "hewlo" at
     * the ll rule, so the later ello rule no longer matches. The [rl] rule then skips that l
     * because it follows a w.
     */
    private void wordList() {
        // Common words
        uwuMap.put("i'll", "i will");
        uwuMap.put("hands", "paws");
        uwuMap.put("hand", "paw");
        uwuMap.put("ll", "wl");
        uwuMap.put("ello", "ewwo");

        // R/L -to- W
        uwuMap.put("(?<=[l])e(?=\\s)", "'");
        // Zero-width match, so this inserts w between a vowel and an l; "old" becomes "owld", and
        // the next rule then leaves that l alone because it follows w.
        uwuMap.put("(?<=[aeiou])(?=l)", "w");
        // Replaces r or l with w unless the preceding character is r, l, w or t: "red" becomes
        // "wed", while "try" keeps its r.
        uwuMap.put("(?<!([rlwt]))[rl]", "w");
        // Inserts w after q before a vowel, so "quick" becomes "qwuick".
        uwuMap.put("(?<=[qQ])(?=[aeiou])", "w");

        uwuMap.put("ulge", "olgy-wolgy");
        // Matches only an "and" with whitespace on both sides, so an "and" at the very start or
        // end of the text stays.
        uwuMap.put("(?<=\\s)and(?=\\s)", "n'");

        uwuMap.put("you", "u");
        // Each ! becomes three. Edits never compound, because uwu always starts again from the raw
        // input.
        uwuMap.put("!", "!!!");

        // Inserts w between f and u, so "fun" becomes "fwun".
        uwuMap.put("(?<=f)(?=u)", "w");
        uwuMap.put("(?<=p)(?=[ie])", "w");

        uwuMap.put("please", "pwease");
        uwuMap.put("Please", "Pwease");
        uwuMap.put("rubs", "rubbies");
        uwuMap.put("licks", "lickies");
        uwuMap.put("pretty", "pwetty");
        uwuMap.put("Pretty", "Pwetty");
        uwuMap.put("breakfast", "bweakfast");
        uwuMap.put("Breakfast", "Bweakfast");
        uwuMap.put("egg", "eggy weggy");
        uwuMap.put("leg", "leggy weggy");
        uwuMap.put("salty", "sawty");
        uwuMap.put("love", "wuuuuv");
        uwuMap.put("especially","espweciawy");
        uwuMap.put("little", "wittle");
        uwuMap.put("good", "gwood");
        uwuMap.put("Good", "gwood");

        uwuMap.put("shakes", "shakey wakey");
        uwuMap.put("neck", "necky wecky");
        uwuMap.put("buldge", "buldgy-wuldgy");
        uwuMap.put("friends", "fwiends");
        uwuMap.put("pull", "pwull");
        uwuMap.put("started", "stawted");
        uwuMap.put("after", "aftew");
        uwuMap.put("After", "Aftew");
        uwuMap.put("talking", "tawking");
        uwuMap.put("jerk", "jewk");
        uwuMap.put("cursed", "cuwsed");
        uwuMap.put("could", "couwd");
        uwuMap.put("Could", "Couwd");
        uwuMap.put("sexually", "sexuawwy");
        uwuMap.put("pretend", "pwetend");
        uwuMap.put("Pretend", "Pwetend");
        uwuMap.put("furry", "fuwwy");
        uwuMap.put("under", "undew");
        uwuMap.put("blanket", "bwanket");
        uwuMap.put("near", "neaw");
        uwuMap.put("burden", "buwden");
        uwuMap.put("random", "wandom");
        uwuMap.put("actually", "actuawwy");
        uwuMap.put("Actually", "actuawwy");
        uwuMap.put("first", "fiwst");
        uwuMap.put("First", "Fiwst");
        uwuMap.put("from", "fwom");
        uwuMap.put("From", "fwom");
        uwuMap.put("help", "hewp");
        uwuMap.put("Help", "Hewp");
        uwuMap.put("history", "histowy");
        uwuMap.put("History", "Histowy");
        uwuMap.put("freeman", "fweeman");
        uwuMap.put("oppressed", "oppwessed");
        uwuMap.put("carried", "cawwied");
    }

    /**
     * Hides the soft keyboard through edtNormal's window token before speech plays, so edtNormal
     * must already be bound.
     */
    private void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edtNormal.getWindowToken(), 0);
    }

    /**
     * QUEUE_FLUSH drops anything still being spoken. Until the engine's init callback reports
     * success, a wait toast is shown instead.
     */
    void playSpeech(String tspk) {
        if (ready2speech) {
            uwu2speech.speak(tspk, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            Toast.makeText(context, R.string.plsWait, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lowercases first, then runs each map entry through String.replaceAll in map order. Keys are
     * regexes and values are replacement strings, so a $ or backslash in a value would be
     * interpreted specially. Empty input returns empty.
     */
    String uwu (String str) {
        String text = str.toLowerCase();

        for ( Map.Entry<String, String> entry : uwuMap.entrySet() )
        {
            text = text.replaceAll(entry.getKey(), entry.getValue());
        }

        return text;
    }

    // IAP //

    private void setupBillingClient() {
        // The activity itself receives purchase results through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup loads product details; any other result stops here, and a retry
                // follows only if the service later disconnects.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("Billing", "Setup Billing Done");
                    loadAllSKUs();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("Billing", "Setup Billing Failed");
                // Reconnects through retryConnection, which registers a new listener on each
                // disconnect.
                retryConnection();
            }
        });
    }

    private void loadAllSKUs() {
        // Does nothing while the client is not connected; both setup callbacks call it after
        // connecting.
        if (billingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // A failed query or an empty list leaves the placeholder speak handler in
                    // place.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            if ("txt2speech".equals(sku)) {

                                // The listener captures this skuDetails, so the purchase flow
                                // opens for exactly that product.
                                btnSpeak.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // isPro is read at click time, so a purchase completed
                                        // later unlocks speech without reinstalling the handler.
                                        if (isPro) {
                                            closeKeyboard();
                                            playSpeech(txtUwU.getText().toString());
                                        } else {
                                            billingClient.launchBillingFlow(MainActivity.this, BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build());
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        Log.d("Billing", "Billing Client not ready");
                    }
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("BILLING", String.valueOf(billingResult.getResponseCode()));
        Log.d("BILLING", billingResult.getDebugMessage());
        // Every purchase in a successful update is acknowledged; isPro is set in the
        // acknowledgement callback, not here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                acknowledgePurchase(purchase.getPurchaseToken());
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d("BILLING", "User Canceled Purchase");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            Toast.makeText(context, R.string.purchaseError, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.purchaseError, Toast.LENGTH_LONG).show();
        }
    }

    private void retryConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Checks isReady rather than the response code, then loads SKUs the same way the
                // first setup does.
                if (billingClient.isReady()) {
                    loadAllSKUs();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("Billing", "Setup Billing Failed");
                // Each disconnect starts a fresh connection with a new listener, so retries
                // continue for as long as disconnects keep arriving.
                retryConnection();
            }
        });
    }

    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // isPro becomes true whenever this callback runs, whatever result code it carries.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                isPro = true;
            }
        });
    }

    private void handlePurchase(Purchase purchase) {
        // Pending or other states leave isPro unchanged. A purchased item unlocks at once, and
        // acknowledgement is sent only when it has not been sent yet.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            isPro = true;
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase.getPurchaseToken());
            }
        }
    }
}
