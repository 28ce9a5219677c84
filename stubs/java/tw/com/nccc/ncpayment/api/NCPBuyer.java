/*
 * Stand-in for the NCCC payment SDK's NCPBuyer (billing), written from the app's caller
 * paymentActive.BaseGooglePayActivity: which buyer details a payment asks for. The stand-in
 * keeps them and asks for nothing.
 */
package tw.com.nccc.ncpayment.api;

public class NCPBuyer {
    private boolean phoneNumberRequired;
    private boolean shippingAddressRequired;
    private boolean emailRequired;

    public void setPhoneNumberRequired(boolean required) {
        phoneNumberRequired = required;
    }

    public void setShippingAddressRequired(boolean required) {
        shippingAddressRequired = required;
    }

    public void setEmailRequired(boolean required) {
        emailRequired = required;
    }
}
