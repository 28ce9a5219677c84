/*
 * Stand-in for the NCCC payment SDK's NCPStore (billing), written from the app's caller
 * paymentActive.BaseGooglePayActivity: the merchant settings of a payment request. The stand-in
 * keeps them and sends them nowhere.
 */
package tw.com.nccc.ncpayment.api;

public class NCPStore {
    private String merchantName;
    private int[] supportedNetworks;

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setSupportedNetworks(int[] supportedNetworks) {
        this.supportedNetworks = supportedNetworks;
    }
}
