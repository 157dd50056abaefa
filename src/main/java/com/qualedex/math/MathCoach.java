/*
 * Runs the activity of a task-based learning game and gates its content behind a one-time in-app
 * purchase. The activity moves between intro, category, group and task selection, game and
 * after-game screens, and it routes keys and dialog buttons and carries state across recreation.
 * Billing starts in createConstants through initBilling. The connection callback fetches the
 * product details that startBillingProcess needs and queries owned purchases, and every purchase
 * result passes through handlePurchasesList and handlePurchase into unlockApp or lockApp. Lock,
 * sound and screen state live in static GameConstants fields, which saveState/restoreState and
 * savePreferences/retrievePreferences carry over. Aufgabengruppenliste supplies the current group,
 * list and task for gameplay and key handling.
 */
package com.qualedex.math;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qualedex.framework.AboutDialog;
import com.qualedex.game.App;
import com.qualedex.math.aufgabe.Aufgabe;
import com.qualedex.math.aufgabe.Aufgabengruppe;
import com.qualedex.math.aufgabe.Aufgabengruppenliste;
import com.qualedex.math.aufgabe.Aufgabenliste;

import java.util.List;

/**
 * This instance is its own listener for billing connection, purchase updates, acknowledgements,
 * purchase queries and every dialog button, so all of those callbacks land here.
 */
public class MathCoach extends App implements PurchasesUpdatedListener, BillingClientStateListener,
        AcknowledgePurchaseResponseListener, PurchasesResponseListener {
    private AboutDialog aboutDialog;
    public Aufgabengruppenliste aufgabengruppenliste;

    /**
     * Created in initBilling and null until then; onResume checks for null to decide whether to
     * build a new client.
     */
    BillingClient billingClient;
    /**
     * Stays null until getProductDetails gets a non-empty answer for the unlock product, and
     * startBillingProcess refuses to launch while it is null.
     */
    BillingFlowParams billingFlowParams;
    QueryProductDetailsParams.Builder params;
    boolean billingInitialized = false;
    boolean billingDisconnected = false;
    /**
     * Counts reconnect attempts after a disconnection and is reset to 0 only when setup succeeds.
     */
    int restartCounter = 0;

    /**
     * Set when a purchase check path finishes, whether it unlocked, locked, or billing setup
     * failed.
     */
    private boolean purchase_check_complete = false;


    /**
     * noteToParents and confirmDelete are built once and reused, while unlock is rebuilt on each
     * showUnlockDialog. onClick tells the dialogs apart by comparing against these references.
     */
    public Dialog noteToParents;
    public Dialog confirmDelete;
    public Dialog unlock;
    /**
     * Holds only the latest notice, because each show method below overwrites it. Its button
     * matches nothing in onClick, so it goes to super.onClick.
     */
    Dialog notificationDialog;


    /**
     * Clears the static lock flag and forces a redraw so the change shows at once. With explain
     * true, the purchase confirmation dialog is shown first.
     */
    public void unlockApp(boolean explain) {
        if (explain) {
            showPurchaseConfirmation();
        }

        GameConstants.IS_LOCKED = false;

        getGameView().getGameThread().forceRedraw();

        if (GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "App unlocked");
        purchase_check_complete = true;
    }

    /**
     * Sets the shared lock flag again and redraws. It is called for pending purchases and whenever
     * a purchase list holds no completed unlock.
     */
    public void lockApp() {

        GameConstants.IS_LOCKED = true;

        getGameView().getGameThread().forceRedraw();

        if (GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "App locked");
    }

    /**
     * Only a successful acknowledgement is logged and a failure is dropped. The purchase then
     * stays unacknowledged, so handlePurchase, which checks isAcknowledged, sends it again on the
     * next query.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (GameConstants.SHOW_LOG)
                Log.i(GameConstants.LOG_NAME, "Purchase successfully acknowledged");
        }
    }

    /**
     * Returns true only for a PURCHASED purchase that lists the complete_unlock product. explain
     * picks the feedback: true shows the confirmation dialog (and an unknown-product dialog for
     * other products), false shows a short toast. A PENDING unlock locks the app and shows the
     * pending notice but still returns false, so callers lock again. Other states are ignored.
     */
    public boolean handlePurchase(Purchase purchase, boolean explain) {

        if (GameConstants.SHOW_LOG)
            Log.i(GameConstants.LOG_NAME, "handlePurchase - purchase=" + purchase.toString());

        if (GameConstants.SHOW_LOG)
            Log.i(GameConstants.LOG_NAME, "handlePurchase - purchase.getSkus()=" + purchase.getProducts());

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            if (purchase.getProducts().contains("complete_unlock")) {

                unlockApp(explain);

                if (!explain) {

                    showToast(getRString(R.string.tasksAreUnlocked));
                }

                // Play Billing refunds in-app purchases that are never acknowledged, so the unlock
                // is acknowledged here once. The result comes back in
                // onAcknowledgePurchaseResponse.
                if (!purchase.isAcknowledged()) {

                    // Acknowledge a purchase for SKUs
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);

                }

                return true;
            } else {

                if (explain) {

                    showUnknownSKU();
                }

            }

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

            if (purchase.getProducts().contains("complete_unlock")) {

                lockApp();
                showPurchasePending();

            }
        }

        return false;
    }

    /**
     * Returns whether any purchase in the list unlocked the app. A null or empty list returns
     * false, which every caller treats as a reason to lock.
     */
    public boolean handlePurchasesList(List<Purchase> purchases, boolean explain) {

        boolean processedUnlock = false;

        if (purchases != null) {

            // The || short-circuits, so once one purchase unlocks, handlePurchase is skipped for
            // the rest. For [pending unlock, purchased unlock], the first call locks and returns
            // false and the second unlocks, giving true. In the reverse order the pending entry is
            // never looked at.
            for (Purchase purchase : purchases) {

                //Do not go in again for each purchase, if unlock was already handled

                if (processedUnlock || handlePurchase(purchase, explain)) {

                    processedUnlock = true;
                }

                if (GameConstants.SHOW_LOG)
                    Log.i(GameConstants.LOG_NAME, "handlePurchasesList - purchases size=" + String.valueOf(purchases.size()));

            }

        } else {

            if (GameConstants.SHOW_LOG)
                Log.i(GameConstants.LOG_NAME, "handlePurchasesList - purchases size was null");
        }

        return processedUnlock;
    }

    /**
     * Answers the owned-purchases query from confirmIfUnlockPurchased. On OK the list is applied
     * with explain false, so an owner sees only a toast, and a list without a completed unlock
     * locks the app. A first launch, which starts locked, gets unlocked this way.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            if (!handlePurchasesList(purchases, false)) {

                lockApp();
            }

            if (GameConstants.SHOW_LOG)
                Log.i(GameConstants.LOG_NAME, "confirmIfUnlockPurchased() - Purchase list size=" + String.valueOf(purchases.size()));

            if (GameConstants.SHOW_LOG)
                Log.i(GameConstants.LOG_NAME, "confirmIfUnlockPurchased() - Purchases processed");

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            // A null list here makes handlePurchasesList return false, so the app locks and the
            // cancelled notice is shown.
            if (!handlePurchasesList(purchases, false)) {

                lockApp();
                showUserCancelled();
            }

        } else {

            if (GameConstants.SHOW_LOG)
                Log.i(GameConstants.LOG_NAME, "confirmIfUnlockPurchased() - purchases==null" + String.valueOf(purchases == null));
        }

        // Marked complete on every branch, including unexpected response codes that leave the lock
        // state untouched.
        purchase_check_complete = true;

    }

    /**
     * Asks only for one-time INAPP purchases, and the answer arrives asynchronously in
     * onQueryPurchasesResponse. If the client is not connected it only logs; the check runs again
     * on the next successful setup or resume with a ready client.
     */
    public void confirmIfUnlockPurchased() {

        if (billingClient.isReady()) {

            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            billingClient.queryPurchasesAsync(params, this);

        } else {

            if (GameConstants.SHOW_LOG)
                Log.i(GameConstants.LOG_NAME, "confirmIfUnlockPurchased() - billing Client not ready");
        }
    }

    /**
     * Receives the outcome of a purchase flow started in startBillingProcess. Only the OK path
     * passes explain true, so a fresh purchase shows the confirmation dialog, while the other
     * paths use explain false and get a toast at most.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            if (!handlePurchasesList(purchases, true)) {

                lockApp();
            }

            if (GameConstants.SHOW_LOG)
                Log.i(GameConstants.LOG_NAME, "onPurchasesUpdatedListener - purchases size=" + String.valueOf(purchases.size()));

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            if (!handlePurchasesList(purchases, false)) {

                showUserCancelled();
                lockApp();
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // The owned purchases are re-applied here. If they contain the unlock, the app unlocks
            // with a toast plus the already-owned notice; otherwise it locks.
            if (!handlePurchasesList(purchases, false)) {

                lockApp();

            } else {

                showItemAlreadyOwned();
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {

            // Billing-unavailable, item-unavailable and all other codes only show a notice and
            // leave the lock flag as it was.
            showBillingUnavailable();

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {

            showItemUnavailable();

        } else {

            showBillingFailure();

        }

        purchase_check_complete = true;

    }

    /**
     * Fetches details for the single complete_unlock product and turns the first result into
     * billingFlowParams, the only input startBillingProcess needs. An empty list or a non-OK
     * result leaves billingFlowParams as it was, so the unlock button keeps reporting billing
     * unavailable until a later call succeeds.
     */
    public void getProductDetails() {

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        List.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId("complete_unlock")
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()
                        )

                )
                .build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    if (productDetailsList != null && productDetailsList.size() > 0) {

                        if (GameConstants.SHOW_LOG)
                            Log.i(GameConstants.LOG_NAME, "productDetailsList.size()=" + String.valueOf(productDetailsList.size()));

                        // Replaces any earlier params, so the repeated calls from onResume refresh
                        // them with current product details.
                        billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(
                                        List.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetailsList.get(0))
                                                        .build()
                                        )
                                )
                                .build();

                        if (GameConstants.SHOW_LOG)
                            Log.i(GameConstants.LOG_NAME, "productDetailsList: " + productDetailsList.toString());


                    } else {

                        if (GameConstants.SHOW_LOG)
                            Log.i(GameConstants.LOG_NAME, "Purchase Item not Found");
                    }

                } else {

                    if (GameConstants.SHOW_LOG)
                        Log.i(GameConstants.LOG_NAME, "BillingResult: " + billingResult.getDebugMessage());
                }
            }
        });

    }


    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

        // On success the counter and flags reset, and two independent async requests follow:
        // product details for the purchase button, then the owned-purchases check. Their callbacks
        // may arrive in either order.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            Log.i(GameConstants.LOG_NAME, "Billing Client Setup finished");
            billingInitialized = true;
            billingDisconnected = false;
            restartCounter = 0;

            if (GameConstants.SHOW_LOG)
                Log.i(GameConstants.LOG_NAME, "Querying SKU Details");

            getProductDetails();


            if (GameConstants.SHOW_LOG)
                Log.i(GameConstants.LOG_NAME, "Confirm if the unlock was already purchased");

            confirmIfUnlockPurchased();

        } else {

            // On failure nothing retries here, and the app stays in whatever lock state the
            // preferences restored.
            Log.i(GameConstants.LOG_NAME, "Billing Client Setup failed");
            purchase_check_complete = true;

        }
    }

    /**
     * onResume also calls this when the client exists but is not ready, so those calls count
     * toward the limit. Trace: the counter goes 1 to 5 with a reconnect each time; the sixth call
     * makes it 6 and stops reconnecting until a successful setup puts it back to 0.
     */
    @Override
    public void onBillingServiceDisconnected() {

        billingDisconnected = true;

        // Try again to connect to Billing at maximum five times after disconnection
        restartCounter++;

        if (restartCounter <= 5) {

            billingClient.startConnection(this);

        }
    }


    /**
     * Builds the client with this activity as its purchase listener. enablePendingPurchases lets
     * the library report PENDING purchases, which handlePurchase answers by locking and showing a
     * notice.
     */
    public void initBilling() {

        // Establish connection to billing client
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        billingClient.startConnection(this);

        if (GameConstants.SHOW_LOG)
            Log.i(GameConstants.LOG_NAME, "billingClientInitialized");

    }

    /**
     * Needs a connected client and params from getProductDetails; if either is missing it shows
     * the billing-unavailable notice instead of launching. The returned result only covers
     * starting the flow, and the purchase itself arrives in onPurchasesUpdated.
     */
    public void startBillingProcess() {

        if (billingClient.isReady() && billingFlowParams != null) {

            BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);

            // Handle the result.
            int responseCode = billingResult.getResponseCode();

            if (GameConstants.SHOW_LOG)
                Log.i(GameConstants.LOG_NAME, "startBillingProcess() - billingResult: " + billingResult.getResponseCode());

            if (GameConstants.SHOW_LOG)
                Log.i(GameConstants.LOG_NAME, "startBillingProcess() - billingResult: " + billingResult.getDebugMessage());

            // When the launch reports ITEM_ALREADY_OWNED, the owned purchases are queried so that
            // onQueryPurchasesResponse can unlock.
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                confirmIfUnlockPurchased();

            }

        } else {

            showBillingUnavailable();

        }

    }


    /**
     * Rebuilt on each call so the unlock field always points at the dialog that onClick matches.
     * Its positive button starts the billing flow.
     */
    public void showUnlockDialog() {

            unlock = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.unlockApp))
                    .setPositiveButton(getRString(R.string.unlockNow),
                            this)
                    .setNegativeButton(getRString(R.string.noUnlock),
                            this).setCancelable(true)
                    .setMessage(getRString(R.string.whyUnlock))
                    .create();

        // A dialog shown on a finishing activity has no window to attach to, so showing is
        // skipped. Every show method uses the same guard.
        if (!isFinishing()){
            unlock.show();
        }

        }

    /**
     * Each notice below builds a fresh one-button dialog into notificationDialog.
     */
    public void showUserCancelled() {
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.userCancelled))
                .setNegativeButton(getRString(R.string.ok),
                        this).setCancelable(true)
                .setMessage(getRString(R.string.userCancelledText))
                .create();

        if (!isFinishing()){
            notificationDialog.show();
        }
    }

    public void showItemAlreadyOwned() {
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.itemAlreadyOwned))
                .setNegativeButton(getRString(R.string.ok),
                        this).setCancelable(true)
                .setMessage(getRString(R.string.itemAlreadyOwnedText))
                .create();

        if (!isFinishing()){
            notificationDialog.show();
        }
    }

    /**
     * Shown by unlockApp when explain is true, which happens right after a purchase completes in
     * the flow.
     */
    public void showPurchaseConfirmation() {
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.purchaseConfirmation))
                .setNegativeButton(getRString(R.string.ok),
                        this).setCancelable(true)
                .setMessage(getRString(R.string.purchaseConfirmationText))
                .create();

        if (!isFinishing()){
            notificationDialog.show();
        }
    }

    public void showBillingUnavailable() {
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.billingUnavailable))
                .setNegativeButton(getRString(R.string.ok),
                        this).setCancelable(true)
                .setMessage(getRString(R.string.billingUnavailableText))
                .create();

        if (!isFinishing()){
            notificationDialog.show();
        }
    }

    public void showItemUnavailable() {
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.itemUnavailable))
                .setNegativeButton(getRString(R.string.ok),
                        this).setCancelable(true)
                .setMessage(getRString(R.string.itemUnavailableText))
                .create();

        if (!isFinishing()){
            notificationDialog.show();
        }
    }

    public void showBillingFailure() {
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.billingFailure))
                .setNegativeButton(getRString(R.string.ok),
                        this).setCancelable(true)
                .setMessage(getRString(R.string.billingFailureText))
                .create();

        if (!isFinishing()){
            notificationDialog.show();
        }
    }

    /**
     * Shown by handlePurchase for a PENDING unlock, after the app has been locked.
     */
    public void showPurchasePending() {
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.purchasePending))
                .setNegativeButton(getRString(R.string.ok),
                        this).setCancelable(true)
                .setMessage(getRString(R.string.purchasePendingText))
                .create();

        if (!isFinishing()){
            notificationDialog.show();
        }
    }

    /**
     * Shown only on the explain path, for a completed purchase whose products do not include
     * complete_unlock.
     */
    public void showUnknownSKU() {
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.unknownSKU))
                .setNegativeButton(getRString(R.string.ok),
                        this).setCancelable(true)
                .setMessage(getRString(R.string.unknownSKUText))
                .create();

        if (!isFinishing()){
            notificationDialog.show();
        }
    }

    /**
     * Narrows the base type. The cast holds because createGameView returns a GameView.
     */
    @Override
    public GameView getGameView() {
        return (GameView) super.getGameView();
    }

    /**
     * The casts here and in getSc hold because createConstants installs GraphicsConstants and
     * SoundConstants.
     */
    @Override
    public GraphicsConstants getGc() {
        return (GraphicsConstants) super.getGc();
    }

    @Override
    public SoundConstants getSc() {
        return (SoundConstants) super.getSc();
    }

    /**
     * Created on first use and reused afterwards.
     */
    public void showAboutDialog() {
        if (aboutDialog == null) {
            aboutDialog = new AboutDialog(this, this);
        }

        aboutDialog.show();
    }

    @Override
    public void pauseGame() {

    }


    /**
     * These accessors walk from aufgabengruppenliste to its current group, list and task. They
     * need createConstants to have run first, and getCurrentTask drives in-game key handling.
     */
    public Aufgabengruppe getCurrentGroup() {

        return aufgabengruppenliste.getCurrentGroup();
    }

    public Aufgabenliste getCurrentList() {

        return aufgabengruppenliste.getCurrentGroup().getCurrentList();
    }

    public Aufgabe getCurrentTask() {

        return aufgabengruppenliste.getCurrentGroup().getCurrentList().getCurrentTask();
    }


    /**
     * Dispatches by dialog identity. confirm (inherited) leaves the game for task selection,
     * confirmDelete clears all stars, and unlock starts billing; negative buttons just dismiss.
     * Every other dialog, including the notices and noteToParents, goes to super.onClick.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == confirm) {
            if (which == DialogInterface.BUTTON_POSITIVE) {

                toTaskSelect();
            } else {
                dialog.dismiss();
            }
        } else if (dialog == confirmDelete) {
            if (which == DialogInterface.BUTTON_POSITIVE) {

                aufgabengruppenliste.clearStars();

            } else {
                dialog.dismiss();
            }
        } else if (dialog == unlock) {
            if (which == DialogInterface.BUTTON_POSITIVE) {

                startBillingProcess();

            } else {
                dialog.dismiss();
            }
        } else {
            super.onClick(dialog, which);
        }
    }

    /**
     * Returns true when the key was used: in game it asks for confirmation, after a game it
     * returns to task selection, and any selection screen goes to the intro. It returns false only
     * on the intro screen.
     */
    @Override
    public boolean back() {

        if (GameConstants.gameStatus == GameConstants.IN_GAME) {

            showConfirmation();
            return true;

        } else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {

            toTaskSelect();
            return true;

        } else if (GameConstants.gameStatus != GameConstants.IN_INTRO) {

            toIntro();
            return true;
        }

        return false;
    }

    private boolean isDPadKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }


    /**
     * Back always goes to back(). Until the graphics images exist, every other key is swallowed.
     * D-pad keys move the cursor when no browser is available, and whatever the cursor returns
     * becomes the result.
     */
    @Override
    public boolean actionKeyCode(int keyCode) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return back();

        } else if (!getGc().imagesCreated) {

            return true;

        } else {

            // Handle d-pad and trackball events
            if (!getBrowserAvailable()) {
                if (isDPadKey(keyCode)) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        return getGc().cursor.left(GameConstants.gameStatus);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        return getGc().cursor.right(GameConstants.gameStatus);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                        return getGc().cursor.up(GameConstants.gameStatus);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                        return getGc().cursor.down(GameConstants.gameStatus);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                        return getGc().cursor.center(GameConstants.gameStatus, this);
                    }
                }
            }
        }

        // Reached by non-d-pad keys, and by d-pad keys while a browser is available. In game the
        // current task handles the key, after a game any key returns to task selection, and other
        // states leave the key unhandled.
        if (GameConstants.gameStatus == GameConstants.IN_GAME) {

            return getCurrentTask().actionKeyCode(keyCode, this);

        } else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {

            toTaskSelect();
            return true;

        } else {
            return false;
        }
    }


    /**
     * Only the intro and the game are reached here, and any other desired status falls back to the
     * intro. Afterwards desired is set to the actual status; for example, desired IN_TASK_SELECT
     * ends with both at IN_INTRO, and the next call does nothing.
     */
    @Override
    public void switchToDesiredGameStatus() {
        if (GameConstants.SHOW_LOG)
            Log.i(GameConstants.LOG_NAME, "Switch to desired game status: " + String.valueOf(GameConstants.desiredGameStatus));
        if (GameConstants.desiredGameStatus != GameConstants.gameStatus) {

            if (GameConstants.desiredGameStatus == GameConstants.IN_INTRO) {

                toIntro();

            } else if (GameConstants.desiredGameStatus == GameConstants.IN_GAME) {

                toGame();

            } else {
                toIntro();
            }

            GameConstants.desiredGameStatus = GameConstants.gameStatus;

        }
    }

    /**
     * Reads the keys that saveState writes, with defaults for a bundle that lacks them. The task
     * list is restored before the screen switch below.
     */
    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle.getBundle("super"));

        GameConstants.gameStatus = bundle.getInt("gameStatus", GameConstants.IN_INTRO);
        GameConstants.playMusic = bundle.getBoolean("playMusic", true);
        GameConstants.playSFX = bundle.getBoolean("playSFX", true);
        GameConstants.rateCounter = bundle.getInt("rateCounter2", 0);
        GameConstants.rateDialogShown = bundle.getBoolean("rateDialogShown", false);

        aufgabengruppenliste.restoreState(bundle.getBundle("aufgabengruppenliste"));

        Log.i(GameConstants.LOG_NAME, "Restore State - Game Status: " + String.valueOf(GameConstants.gameStatus));

        // A restored game goes through toGameAfterRestore, which skips getGameView().startGame().
        // An unknown status falls back to the intro.
        if (GameConstants.gameStatus == GameConstants.IN_GAME) {

            toGameAfterRestore();

        } else if (GameConstants.gameStatus == GameConstants.IN_CATEGORY_SELECT) {

            toCategorySelect();

        } else if (GameConstants.gameStatus == GameConstants.IN_GROUP_SELECT) {

            toGroupSelect();

        } else if (GameConstants.gameStatus == GameConstants.IN_TASK_SELECT) {

            toTaskSelect();

        } else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {

            toAfterGame();

        } else if (GameConstants.gameStatus == GameConstants.IN_INTRO) {

            toIntro();

        } else {

            toIntro();
        }

    }

    /**
     * Nests the base class state under "super" and stores the shared static settings. rateCounter
     * uses the key rateCounter2 here, in restoreState and in the preferences, so all of them must
     * change together.
     */
    @Override
    public Bundle saveState() {

        Bundle bundle = new Bundle();
        bundle.putBundle("super", super.saveState());
        bundle.putInt("gameStatus", GameConstants.gameStatus);
        bundle.putBoolean("playMusic", GameConstants.playMusic);
        bundle.putBoolean("playSFX", GameConstants.playSFX);
        bundle.putInt("rateCounter2", GameConstants.rateCounter);
        bundle.putBoolean("rateDialogShown", GameConstants.rateDialogShown);
        bundle.putBundle("aufgabengruppenliste", aufgabengruppenliste.saveState());

        Log.i(GameConstants.LOG_NAME, "saveState() - Game Status: " + String.valueOf(GameConstants.gameStatus));

        return bundle;
    }

    private synchronized void stopSounds() {
        getSc().stopSounds();
    }


    @Override
    public GameView createGameView() {
        return new GameView(this, this);
    }

    /**
     * Counts calls and shows the rate dialog on the sixth (counter 5 becomes 6, which is greater
     * than 5). rateDialogShown is saved, so the dialog never shows again.
     */
    public void checkRateCounter() {

        if (!GameConstants.rateDialogShown) {

            GameConstants.rateCounter++;

            if (GameConstants.rateCounter > 5) {

                GameConstants.rateDialogShown = true;

                showRateDialog();
            }

        }
    }

    /**
     * Each transition is synchronized on the activity, stops the current sounds, and sets the
     * shared gameStatus before handing the new status to the cursor.
     */
    @Override
    public synchronized void toIntro() {
        if (GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "toIntro()");

        stopSounds();
        // Slot 0: intro music
        getSc().playMusic[0] = true;

        GameConstants.gameStatus = GameConstants.IN_INTRO;

        getGameView().getGameThread().resetTime();

        getGc().cursor.setGameStatus(GameConstants.gameStatus, this);

    }

    public synchronized void toAfterGame() {
        if (GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "toAfterGame()");

        stopSounds();
        // Slot 1: after-game music
        getSc().playMusic[1] = true;

        GameConstants.gameStatus = GameConstants.IN_AFTER_GAME;

        getGameView().getGameThread().resetTime();

    }


    public synchronized void toCategorySelect() {

        stopSounds();

        GameConstants.gameStatus = GameConstants.IN_CATEGORY_SELECT;

        getGc().cursor.setGameStatus(GameConstants.gameStatus, this);
    }



    public synchronized void toGroupSelect() {

        stopSounds();

        GameConstants.gameStatus = GameConstants.IN_GROUP_SELECT;

        getGc().cursor.setGameStatus(GameConstants.gameStatus, this);
    }

    public synchronized void toTaskSelect() {

        stopSounds();

        GameConstants.gameStatus = GameConstants.IN_TASK_SELECT;

        getGc().cursor.setGameStatus(GameConstants.gameStatus, this);
    }

    /**
     * Starts a new game through the view. System.gc() only requests a collection.
     */
    public synchronized void toGame() {

        stopSounds();

        GameConstants.gameStatus = GameConstants.IN_GAME;

        getGameView().startGame();

        System.gc();

        getGc().cursor.setGameStatus(GameConstants.gameStatus, this);
    }


    public synchronized void toGameAfterRestore() {

        stopSounds();

        GameConstants.gameStatus = GameConstants.IN_GAME;

        System.gc();

        getGc().cursor.setGameStatus(GameConstants.gameStatus, this);
    }


    /**
     * Built once and reused. Its positive button clears the stars in onClick.
     */
    public void showDeleteConfirmation() {

        pauseGame();

        if (confirmDelete == null) {
            confirmDelete = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.confirmDelete))
                    .setPositiveButton(R.string.confirmYes,
                            this)
                    .setNegativeButton(R.string.confirmNo,
                            this).setCancelable(true)
                    .setMessage(getRString(R.string.confirmDeleteText))
                    .create();
        }

        if (!isFinishing()){
            confirmDelete.show();
        }
    }

    /**
     * Built once and reused. Its only button matches nothing in onClick, so it goes to
     * super.onClick.
     */
    public void showNoteToParents() {

        pauseGame();

        if (noteToParents == null) {
            noteToParents = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.noteToParents))
                    .setNegativeButton(R.string.ok,
                            this).setCancelable(true)
                    .setMessage(getRString(R.string.noteToParentsText))
                    .create();
        }

        if (!isFinishing()){
            noteToParents.show();
        }
    }


    /**
     * Music follows the effects flag, so one toggle switches both. Turning sound back on restarts
     * music only on the intro (slot 0) or after-game (slot 1) screen; other screens stay silent
     * until a transition sets music.
     */
    public void toggleSound() {

        GameConstants.playSFX = !GameConstants.playSFX;
        GameConstants.playMusic = GameConstants.playSFX;

        if (!GameConstants.playSFX) {

            stopSounds();

        } else {

            if (GameConstants.gameStatus == GameConstants.IN_INTRO) {

                getSc().playMusic[0] = true;

            } else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {

                getSc().playMusic[1] = true;

            }

        }
    }

    /**
     * IS_LOCKED defaults to true, so a first launch starts locked until a purchase query unlocks
     * it. With null preferences the lock flag keeps its current value. This method needs
     * aufgabengruppenliste, which createConstants builds.
     */
    @Override
    public void retrievePreferences(SharedPreferences pref) {
        super.retrievePreferences(pref);
        if (pref != null) {
            GameConstants.playMusic = pref.getBoolean("playMusic", true);
            GameConstants.playSFX = pref.getBoolean("playSFX", true);
            GameConstants.rateCounter = pref.getInt("rateCounter2", 0);
            GameConstants.rateDialogShown = pref.getBoolean("rateDialogShown", false);
            GameConstants.IS_LOCKED = pref.getBoolean("IS_LOCKED", true);
        } else {
            GameConstants.playMusic = true;
            GameConstants.playSFX = true;
            GameConstants.rateCounter = 0;
            GameConstants.rateDialogShown = false;
        }

        aufgabengruppenliste.retrievePreferences(pref);

        Log.i(GameConstants.LOG_NAME, "Retrieved Preferences");
    }

    /**
     * Aufgabengruppenliste is given getGc(), so the graphics must be set up first. initBilling
     * then starts the asynchronous purchase check.
     */
    @Override
    public void createConstants() {

        setSc(new SoundConstants());
        getSc().init(this);

        Log.i(GameConstants.LOG_NAME, "SoundConstants Created");

        setGc(new GraphicsConstants(this));
        // The portrait flag comes from the current configuration's orientation.
        getGc().init(this, this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        Log.i(GameConstants.LOG_NAME, "GraphicsConstants Initiated");

        aufgabengruppenliste = new Aufgabengruppenliste(getGc(), this);

        Log.i(GameConstants.LOG_NAME, "Aufgabengruppenliste erstellt. Verfügbare Kategorien: " + String.valueOf(aufgabengruppenliste.availableGroups));

        initBilling();
    }

    /**
     * Writes the same keys that retrievePreferences reads, including the lock flag. commit writes
     * synchronously before returning.
     */
    @Override
    public void savePreferences(SharedPreferences.Editor editor) {
        super.savePreferences(editor);
        editor.putBoolean("playMusic", GameConstants.playMusic);
        editor.putBoolean("playSFX", GameConstants.playSFX);
        editor.putBoolean("rateDialogShown", GameConstants.rateDialogShown);
        editor.putInt("rateCounter2", GameConstants.rateCounter);
        editor.putBoolean("IS_LOCKED", GameConstants.IS_LOCKED);

        aufgabengruppenliste.savePreferences(editor);

        editor.commit();
    }

    /**
     * There are three cases. No client yet means one is built. A ready client refreshes the
     * product details and re-checks ownership. A client that is not ready goes through the
     * reconnect path, which counts toward the reconnect limit.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (billingClient == null) {

            initBilling();

        } else if (billingClient.isReady()) {

            getProductDetails();

            confirmIfUnlockPurchased();

        } else {

            onBillingServiceDisconnected();

        }

    }


    /**
     * Clears the inherited changeStatus reference after the base class teardown.
     */
    @Override
    synchronized protected void onDestroy() {
        super.onDestroy();

        changeStatus = null;

        Log.i(GameConstants.LOG_NAME, "****************************");
        Log.i(GameConstants.LOG_NAME, "*** MATH COACH DESTROYED ***");
        Log.i(GameConstants.LOG_NAME, "****************************");

    }
}
