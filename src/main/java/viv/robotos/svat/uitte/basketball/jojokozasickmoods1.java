/*
 * Shows a subscription sale screen and sends the user on to MainGridActivity once a subscription
 * is active. onCreate builds a shared billing client, connects it, and binds the links and the
 * subscribe button. When setup succeeds, existing subscriptions are checked. If there are none, a
 * looping video plays and the SKU's price is fetched into the labels and into skuDetailsList.
 * Tapping subscribe launches the purchase flow with the first stored SkuDetails, and the purchase
 * listener acknowledges matching purchases, opening the main menu on success. Billing failures
 * appear as a short toast.
 */
package viv.robotos.svat.uitte.basketball;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import viv.robotos.svat.R;
import viv.robotos.svat.ui.MainGridActivity;

public class jojokozasickmoods1 extends AppCompatActivity {
    private TextView privacyLinkView;
    private Button subscribeButton;

    /**
     * Filled only by the SKU query callback, with details whose SKU matches
     * SubscriptionApp.Companion.getSiisiert(). subscribe() reads index 0, so the list stays empty
     * until that query returns.
     */
    ArrayList<SkuDetails> skuDetailsList;

    final String errorText = "Error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.davai_un);

        // Must run before bindSubscribeButton so that skuDetailsList exists before a tap can reach
        // subscribe(). It also creates and connects the billing client.
        initializeApp();
        bindTermsLink();
        findPrivacyLinkView();
        privacyLinkView.setOnClickListener(this::openPrivacyPolicy);
        bindSubscribeButton();
    }

    private void initializeApp() {
        initializeComponents();
    }

    public void openPrivacyPolicy(View view) {
        openUrl("https://docs.google.com/document/d/1JwWcUyP0lZFlV3ozak7lfSD4xJavlLg4MsDyH84gNwc/edit?usp=sharing");
    }

    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private void findPrivacyLinkView() {
        privacyLinkView = findViewById(R.id.xjyhrhu);
    }

    private void bindTermsLink() {
        TextView termsLinkView = findViewById(R.id.cnnjdj);
        termsLinkView.setOnClickListener(this::openTerms);
    }

    private void bindSubscribeButton() {
        subscribeButton = findViewById(R.id.ennghuod);
        subscribeButton.setOnClickListener(this::subscribe);
    }

    private void initializeComponents() {
        // initSkuList also builds the billing client, so it must run before
        // startBillingConnection, which calls startConnection on that static client.
        initSkuList();
        startBillingConnection();
    }

    private void initSkuList() {
        initBillingClient();
        skuDetailsList = new ArrayList<>();
    }

    private void initBillingClient() {
        // Stored on SubscriptionApp as a single shared client. The listener receives the results
        // of launchBillingFlow, and only OK results go on to acknowledgement, so a cancelled or
        // failed purchase leaves the screen as it is.
        SubscriptionApp.billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        handlePurchases(purchases);
                    }
                }).build();
    }

    private void startBillingConnection() {
        SubscriptionApp.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                handleSetupResult(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection only shows a toast; nothing in this class reconnects.
                showError();
            }
        });
    }

    private void handleSetupResult(BillingResult billingResult) {
        // A non-OK setup result does nothing here: no video, no price, and skuDetailsList stays
        // empty, so subscribe shows the error toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // queryPurchases returns synchronously, so the purchase list is available here without
            // another callback.
            List<Purchase> purchases = SubscriptionApp.billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                    .getPurchasesList();
            if (purchases != null && !purchases.isEmpty()) {
                // Every purchased entry with the matching SKU calls openMainMenu. A non-empty list
                // with no such entry leaves the screen untouched by this method.
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals(SubscriptionApp.Companion.getSiisiert())
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        openMainMenu();
                    }
                }
            } else {
                // No subscription yet: show the sale screen and load the price
                setupVideoAndLoadSkus();
            }
        }
    }

    /**
     * Each label is built as prefix resource, space, formatted price, space, suffix resource. For
     * example, resources A and B with price "$2.99" give "A $2.99 B".
     */
    private void showPrices(SkuDetails skuDetails) {
        ((TextView) findViewById(R.id.btntextfirst)).setText(
                getString(R.string.asfasfads) + " " + skuDetails.getPrice() + " " + getString(
                        R.string.fagshrdsgfdsgers
                ));
        ((TextView) findViewById(R.id.second)).setText(
                getString(R.string.dshjtdtjdfgtfhtfhf) + " " + skuDetails.getPrice() + " " + getString(
                        R.string.hrstghdrgdshtfbfs
                ));
        ((TextView) findViewById(R.id.peartthree)).setText(
                getString(R.string.stjdsjydhtdhtgxdgths) + " " + skuDetails.getPrice() + " " + getString(
                        R.string.sthdstyjdyshtsdgre
                ));
    }

    private void setupVideoAndLoadSkus() {
        // View work is posted through runOnUiThread so it runs on the main thread, whichever
        // thread delivers the setup callback.
        runOnUiThread(() -> {
            VideoView videoView = findViewById(R.id.hhjPPtyr);
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.byfdtujfdtsdhtfd));
            // Playback starts only once the media is prepared, and looping keeps the clip
            // repeating while the screen is open.
            videoView.setOnPreparedListener(player -> {
                player.setLooping(true);
                videoView.start();
            });

            startButtonAnimation();
        });

        // The query asks only for the one subscription SKU. The callback still checks each SKU
        // before storing it, so every matching result is appended and its price shown.
        SubscriptionApp.billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder()
                        .setSkusList(Arrays.asList(SubscriptionApp.Companion.getSiisiert()))
                        .setType(BillingClient.SkuType.SUBS)
                        .build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (skuDetails.getSku().equals(SubscriptionApp.Companion.getSiisiert())) {
                                    // The this. prefix is needed because the callback parameter of
                                    // the same name shadows the field.
                                    this.skuDetailsList.add(skuDetails);
                                    showPrices(skuDetails);
                                }
                            }
                        }
                    } else {
                        showError();
                    }
                });
    }

    private void startButtonAnimation() {
        findViewById(R.id.ryhdjribas).setVisibility(View.INVISIBLE);
        Button subscribeButton = findViewById(R.id.ennghuod);
        // The button's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable) subscribeButton.getBackground();
        // A 400 ms fade on entering and leaving each frame blends the frame changes instead of
        // switching abruptly.
        setAnimationFadeDuration(400, frameAnimation);
        frameAnimation.start();
    }

    private void setAnimationFadeDuration(int time, AnimationDrawable frameAnimation) {
        frameAnimation.setEnterFadeDuration(time);
        frameAnimation.setExitFadeDuration(time);
    }

    private void handlePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            // The listener can be handed a null list, so it is checked before iterating.
            acknowledgeSubscriptions(purchases);
        }
    }

    private void acknowledgeSubscriptions(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(SubscriptionApp.Companion.getSiisiert())
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Acknowledgement is asynchronous and is issued once per matching purchase, so
                // onAcknowledgeResult may run more than once.
                SubscriptionApp.billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build(),
                        billingResult -> onAcknowledgeResult(billingResult));
            }
        }
    }

    private void onAcknowledgeResult(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The menu opens only after the acknowledgement succeeds. A failed acknowledgement
            // keeps the user on this screen with a toast.
            openMainMenu();
        } else {
            showError();
        }
    }

    public void subscribe(View view) {
        // An empty list means the price query has not returned, failed, or found no matching SKU,
        // and in that case no purchase flow is launched.
        if (!skuDetailsList.isEmpty()) {
            SubscriptionApp.billingClient.launchBillingFlow(
                    this,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build()
            );
        } else {
            showError();
        }
    }

    public void openSubscriptions(View view) {
        // The address comes from a string resource, not a literal. The View parameter lets this
        // method serve as a click handler.
        openUrl(getString(R.string.shevchenko));
    }

    public void openTerms(View view) {
        openUrl("https://docs.google.com/document/d/1xzD6xmBWgmVDpm1BNGQMuKt19uO6clPWqHijMnxtro4/edit?usp=sharing");
    }

    private void openMainMenu() {
        Intent intent = new Intent(this, MainGridActivity.class);
        startActivity(intent);
        // finish() removes this screen from the back stack, so pressing Back in the main menu does
        // not return to the sale screen.
        finish();
    }

    private void showError() {
        // Every failure path shares the one errorText message, so the toast does not tell the
        // causes apart.
        Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();
    }
}
