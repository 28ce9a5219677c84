/*
 * Plain holder of five read-only nullable strings describing one credit card payment.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass

class CGetCreditCardPaymentData(
    val orderID: String?,
    // 交易後 返回結果的網址
    val payUrl: String?,
    // 交易驗證碼
    val tKey: String?,
    // 交易方式
    val transMode: String?,
    // 使用者分期期數
    val intallment: String?
) {
}
