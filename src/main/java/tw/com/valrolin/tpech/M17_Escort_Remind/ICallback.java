/*
 * One-method callback contract; callers invoke onClickListener without arguments.
 */
package tw.com.valrolin.tpech.M17_Escort_Remind;

public interface ICallback {
    // 監聽
    void onClickListener();
}
