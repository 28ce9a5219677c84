/*
 * Declares an empty class with no properties, constructor parameters or methods.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass

class CGooglePay
