/*
 * Entry screen whose image and button both open MainActivity, finish the host activity and store
 * the string "yes" under "isLogin" in the ACache. While pressed, the button swaps its background
 * and text color.
 */
package com.fentato.xncity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fentato.xncity.R;
import com.fentato.xncity.activity.MainActivity;
import com.fentato.xncity.util.ACache;

public class EntryFragment extends Fragment {
    private ImageView img;
    private Button button;
    private ACache aCache;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout parameters in fragment_entry are not
        // resolved against any container.
        View view = inflater.inflate(R.layout.fragment_entry,null);
        aCache = ACache.get(getActivity());
        img = (ImageView)view.findViewById(R.id.img);
        button = (Button)view.findViewById(R.id.btn_entry);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
                // The flag is written after finish(), which only schedules the activity to end, so
                // this line still runs.
                aCache.put("isLogin","yes");
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
                aCache.put("isLogin","yes");
            }
        });
        // Returning false leaves the event unconsumed, so the button's click listener still fires
        // on release.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        button.setBackground(getResources().getDrawable(R.drawable.round_edt_border_press));
                        button.setTextColor(getResources().getColor(R.color.white));
                        break;
                    // Only ACTION_UP restores the normal look; a touch that ends in ACTION_CANCEL
                    // keeps the pressed style.
                    case MotionEvent.ACTION_UP:
                        button.setBackground(getResources().getDrawable(R.drawable.round_edt_border));
                        button.setTextColor(getResources().getColor(R.color.txt_color));
                        break;
                }
                return false;
            }
        });
        return view;
    }
}
