/*
 * Declares the WS15 presenter call and the view callbacks it reports to. Every method has an empty
 * default body, so implementers override only what they need.
 */
package tw.com.valrolin.tpech.utility.presenter

class APIContract {

    interface IApiPresenter {

        fun WS15(regDate: String, noonCode: String, deptCode: String, sectNo: String, regSeq: String, hospId: String, cellPhone: String) {}

    }

    interface IView {

        fun showProgress() {}

        fun dismissProgress() {}

        fun onApiRequestSuccess(apiName: String, result: Any) {}

        fun onApiRequestFailed(msg: String) {}

        fun onApiRequestFailed(msg: Int) {}

    }
}
