/*
 * Shows the about screen and runs a three-second flip animation, loaded from the flipping animator
 * resource, on the layout's imageView1; any failure while loading or starting the animation is
 * only printed, so the screen still opens.
 */
package com.zalriza.activities;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.gbc.com.R;

public class ClsAboutUsActivity extends AppCompatActivity implements View.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        try {

            ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);

            // The cast assumes the flipping resource's root is a single object animator, and
            // setTarget must come before start so the animated properties are applied to
            // imageView1.
            ObjectAnimator anim = (ObjectAnimator) AnimatorInflater
                    .loadAnimator(ClsAboutUsActivity.this, R.animator.flipping);
            anim.setTarget(imageView1);
            anim.setDuration(3000);
            anim.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    @Override
    public void onClick(View v) {

    }
}
