/*
 * Stand-in for Google Pay's TransactionInfo (billing), written from the app's callers
 * paymentActive.M10_I03_Fee_List and M15_FoodOrder.CM15I02_PayInfo: the price a payment request
 * asks for, handed to the NCCC stand-in's requestPayment, which reads none of it.
 */
package com.google.android.gms.wallet;

public final class TransactionInfo {

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder setTotalPriceStatus(int totalPriceStatus) {
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public TransactionInfo build() {
            return new TransactionInfo();
        }
    }
}
