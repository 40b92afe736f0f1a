/*
 * Shows a list of Menu items as grid rows, each with the item's icon and label. Every row fades in
 * over 150 ms each time it is bound. The list is kept as passed in and read on each bind, so its
 * size and order decide the rows.
 */
package com.zalriza.fragments;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.zalriza.commons.Menu;
import com.gbc.com.R;

import java.util.ArrayList;

public class ClsMenuAdapter extends RecyclerView.Adapter<ClsMenuAdapter.MyViewHolder> {
    private ArrayList<Menu> arylstMenu;
    private int posi = -1;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txt_menu_name;
        ImageView img_menu_icon;
        /**
         * The Menu last bound to this holder.
         */
        Menu item;

        public MyViewHolder(View view) {
            super(view);
            txt_menu_name = view.findViewById(R.id.txt_menu_name);
            img_menu_icon = view.findViewById(R.id.img_menu_icon);
        }
    }


    public ClsMenuAdapter(ArrayList<Menu> arylstMenu) {
        this.arylstMenu = arylstMenu;
    }

    @Override
    public ClsMenuAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_menu_grid, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A failed bind is printed and skipped, and the row still fades in.
        try {
            holder.item = arylstMenu.get(position);
            holder.img_menu_icon.setImageResource(holder.item.getMenuInage());
            holder.txt_menu_name.setText(holder.item.getMenuName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setFadeAnimation(holder.itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Alpha runs from 0 to 1, taking the row from invisible to opaque.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(150);
        view.startAnimation(anim);
    }

    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(150);
        view.startAnimation(anim);
    }

    /**
     * Using the position as the view type makes each row its own type, so RecyclerView reuses a
     * row's holder only for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return arylstMenu.size();
    }
}
