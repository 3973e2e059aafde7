/*
 * List adapter that inflates one categorys_item row per Categorys, fills in its name and icon
 * text, and reports a tap on a row to whatever listener was registered through setOnMenuClick.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.R;

import java.util.ArrayList;

public class CategorysAdapter extends BaseAdapter {
    private Context context;
    private ArrayList <Categorys> arrayList ;

    public CategorysAdapter(Context context, ArrayList<Categorys> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, rather than the Categorys at that
        // position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the view passed in is not reused.
        final  View v = View.inflate(context, R.layout.categorys_item, null);
        TextView textViewCategoryName = v.findViewById(R.id.textViewCategoryName);
        final Categorys categorys = arrayList.get(i);
        textViewCategoryName.setText(categorys.getC_name());
        Textview_icon  textviewIconCateogrysItem = v.findViewById(R.id.textviewIconCateogrysItem);
        textviewIconCateogrysItem.setText(categorys.getC_icon());
        RelativeLayout oneIteamConteiner = v.findViewById(R.id.oneItemCategoryConteiner);
        oneIteamConteiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at tap time, so one registered after the rows were
                // built still gets taps; when none is set, taps do nothing.
                if (onClickMenu != null){
                    onClickMenu.menuClicked(categorys);
                }
            }
        });
        return v;
    }




    public void setOnMenuClick(OnClickMenu onClickMenu) {
        this.onClickMenu = onClickMenu;
    }
    /**
     * Public, so it can be assigned directly as well as through setOnMenuClick.
     */
    public OnClickMenu onClickMenu;
    public interface OnClickMenu  {
        public void menuClicked(Categorys categorys);
    }
}
