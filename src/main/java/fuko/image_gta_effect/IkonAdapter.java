/*
 * Supplies six fixed drawable icons to an adapter-backed view, one image per position, in the
 * order set up in the constructor.
 */
package fuko.image_gta_effect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class IkonAdapter extends BaseAdapter  {
    Context context;
    int[] Liste;
    public IkonAdapter(Context context) {
        this.context = context;
        Liste = new int[6];
        Liste[0] = R.drawable.five;
        Liste[1] = R.drawable.gta_5;
        Liste[2] = R.drawable.gta_3;
        Liste[3] = R.drawable.san_andreas;
        Liste[4] = R.drawable.vice_city;
        Liste[5] = R.drawable.rockstar;
    }
    @Override
    public int getCount() {
        return Liste.length;
    }

    @Override
    public Object getItem(int position) {

        // Returns the drawable resource id boxed as an Integer; a position outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return Liste[position];
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call and convertView is ignored. Passing parent with
        // false uses its layout params without attaching the row.
        View li = inflater.inflate(R.layout.li_img, parent,false);
        ImageView img = (ImageView)li.findViewById(R.id.li_img);
        img.setImageResource(Liste[position]);
        return li;
    }




}
