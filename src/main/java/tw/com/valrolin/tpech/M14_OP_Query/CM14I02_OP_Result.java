/*
 * Activity that only shows the m14i02_op_result layout, the same layout the query screen inflates
 * into its result dialog.
 */
package tw.com.valrolin.tpech.M14_OP_Query;

import android.os.Bundle;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;

public class CM14I02_OP_Result extends MyFragmentActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m14i02_op_result);
        this.getResources();




    }

}
