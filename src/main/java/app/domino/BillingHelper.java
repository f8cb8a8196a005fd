/*
 * Keeps one shared Play Billing client for the app and uses it to find in-app purchases and unlock
 * Creator Mode. Callers first get the client from getBillingClient and then pass it to connect.
 * Once setup succeeds, the owned "inapp" purchases are queried. Newly finished purchases arrive at
 * onPurchasesUpdated. Both paths run each purchase through handlePurchase, which saves the Creator
 * Mode preference and acknowledges the purchase. The saved preference is the same key and value
 * that ScreenUtils.isHatNumberGood later compares, so that check is what actually grants access.
 */
package app.domino;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obsarix.domnibus.R;

import java.util.List;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

public class BillingHelper {

  /**
   * Null until getBillingClient builds it and null again after disconnect; onPurchasesUpdated
   * reads this field rather than taking the client as a parameter.
   */
  private static BillingClient billingClient;

  private static void queryPurchases(final BillingClient billingClient,
      final Context context) {
    // Only products of type "inapp" are listed, and the answer arrives asynchronously on the
    // listener below.
    billingClient.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
        new PurchasesResponseListener() {
          @Override
          public void onQueryPurchasesResponse(BillingResult billingResult,
              List<Purchase> purchases) {
            // Any result other than OK is dropped silently, and the purchases list is then not
            // read at all.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
              for (Purchase purchase : purchases) {
                BillingHelper.handlePurchase(purchase,
                    billingClient,
                    context);
              }
            }
          }
        });
  }

  public static BillingClient getBillingClient(Context context) {
    if (billingClient == null) {
      // The lambda captures the context of whichever call first builds the client, and that
      // context is reused for every purchase update until disconnect clears the field.
      PurchasesUpdatedListener purchasesUpdatedListener =
          (billingResult, purchases) ->
              onPurchasesUpdated(context, billingResult, purchases);
      billingClient = BillingClient.newBuilder(context)
          .setListener(purchasesUpdatedListener)
          .enablePendingPurchases()
          .build();
    }
    return billingClient;
  }

  private static void handlePurchase(Purchase purchase, BillingClient client,
      Context context) {

    // Pending or otherwise unfinished purchases are skipped here; they are seen again through a
    // later update or the query that runs after the next successful connect.
    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
      return;
    }

    // The unlock test matches product ids against the sku_creator_mode string, so any other
    // product is only acknowledged and unlocks nothing.
    if (purchase.getProducts()
        .contains(context.getString(R.string.sku_creator_mode))) {
      // The preference is written before acknowledging, so the unlock holds even if the
      // acknowledgement later fails.
      BillingHelper.saveCreatorModePref(context);
    }
    // Acknowledge the purchase only once.
    if (!purchase.isAcknowledged()) {

      AcknowledgePurchaseParams acknowledgePurchaseParams =
          AcknowledgePurchaseParams.newBuilder()
              .setPurchaseToken(purchase.getPurchaseToken())
              .build();
      AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
          result -> BillingHelper.onAcknowledged(result);
      // Runs asynchronously and hands the result to onAcknowledged.
      client.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }
  }

  private static void onPurchasesUpdated(Context context,
      BillingResult billingResult, List purchases) {
    // An OK code with a null list fails this test, matches no later branch either, and so ends in
    // the generic "An error occurred" toast.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
        && purchases != null) {
      for (Purchase purchase : (List<Purchase>) purchases) {
        // Relies on the static client still being set when the update arrives.
        BillingHelper.handlePurchase(purchase, billingClient, context);
      }
      // Handle an error caused by a user cancelling the purchase flow.
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
      Toast.makeText(context,
          "Creator Mode purchase cancelled",
          Toast.LENGTH_SHORT)
          .show();
      // Handle any other error codes.
    } else {
      Toast.makeText(context,
          "An error occurred",
          Toast.LENGTH_SHORT)
          .show();
    }
  }

  private static void onAcknowledged(BillingResult billingResult) {
  }

  /**
   * Expects a client to exist; clearing the field makes the next getBillingClient build a fresh
   * client bound to the new caller's context.
   */
  public static void disconnect() {
    billingClient.endConnection();
    billingClient = null;
  }

  public static void saveCreatorModePref(Context context) {
    SharedPreferences savedValues =
        context.getSharedPreferences(context.getString(R.string.preference_file_key),
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = savedValues.edit();
    // Stores the good_hat_number value under the hat_humber key, which is exactly the pair that
    // ScreenUtils.isHatNumberGood checks.
    editor.putString(context.getString(R.string.hat_humber), context.getString(R.string.good_hat_number));
    // commit writes synchronously, so the unlock is persisted before this method returns.
    editor.commit();
  }

  public static void connect(final BillingClient billingClient,
      Context context) {
    // The client must come from getBillingClient; when setup returns OK, the owned purchases are
    // queried at once so earlier purchases are restored and acknowledged.
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          // The BillingClient is ready. You can query purchases here.
          queryPurchases(billingClient, context);

        }
      }

      @Override
      public void onBillingServiceDisconnected() {
      }
    });
  }

  public static void showResponseCode(int responseCode, Context context) {
    String str;
    switch (responseCode) {
      case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
        str = "Feature not supported";
        break;
      case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
        str = "Service disconnected";
        break;
      case BillingClient.BillingResponseCode.OK:
        str = "OK";
        break;
      case BillingClient.BillingResponseCode.USER_CANCELED:
        str = "User cancelled";
        break;
      case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
        str = "Service unavailable";
        break;
      case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
        str = "Billing unavailable";
        break;
      case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
        str = "Item unavailable";
        break;
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
        str = "Developer error";
        break;
      case BillingClient.BillingResponseCode.ERROR:
        str = "Error";
        break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
        str = "Item already owned";
        break;
      case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
        str = "Item not owned";
        break;
      default:
        str = "Unrecognized response code.";
    }
    // For example, USER_CANCELED becomes "Response: User cancelled", while an unknown code becomes
    // "Response: Unrecognized response code.".
    str = "Response: " + str;
    Toast.makeText(context, str,
        Toast.LENGTH_SHORT).show();
  }

}
