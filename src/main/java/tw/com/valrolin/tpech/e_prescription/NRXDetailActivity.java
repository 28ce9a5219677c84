/*
 * Shows a scrolling list of prescription entries received through the launching intent, handing
 * them to NRXDetailAdapter in a vertical linear layout.
 */
package tw.com.valrolin.tpech.e_prescription;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.com.valrolin.tpech.CommonListActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.e_prescription.model.AppNRXClass;

public class NRXDetailActivity extends CommonListActivity {

    private RecyclerView recyclerView;

    protected String getViewTitle(){
        return "電子處方箋";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recyclerView);

        // The extra is cast unchecked to an ArrayList; when it is absent the list is null and the
        // adapter reports zero rows rather than failing.
        ArrayList<AppNRXClass> dataList = (ArrayList<AppNRXClass>) getIntent().getSerializableExtra("drugList");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new NRXDetailAdapter(this, dataList));
    }

    protected int getLayout(){
        return R.layout.activity_nrx_detail;
    }

}
