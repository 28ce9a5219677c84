/*
 * Declares an empty singleton object with no members or behaviour.
 */
package tw.com.valrolin.tpech.paymentActive

object PaymentsUtil
