package com.peltetra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws a drawable scaled to fit inside the view minus padding, keeping its aspect ratio and
 * centering it in the spare room. Alpha, color filter and opacity all go to the hosted drawable.
 */
public class NonScalingBackgroundDrawable extends Drawable {
    
            Drawable hosted_drawable;
            int padding_top=30;
            int padding_bottom=10;
            int padding_left=20;
            int padding_right=10;
            View view;
            Context context;     
           
            /**
             * The constructor replaces the default padding values.
             */
            public NonScalingBackgroundDrawable(View v, BitmapDrawable b, int p_top, int p_bottom, int p_left, int p_right) 
            {
            	padding_top = p_top;
            	padding_bottom = p_bottom;
            	padding_left = p_left;
            	padding_right = p_right; 
            	view = v;
                hosted_drawable = b;
            }

            @Override
            public void draw (Canvas canvas)
            {
                int w = hosted_drawable.getIntrinsicWidth();
                int h = hosted_drawable.getIntrinsicHeight();
                int view_w = view.getWidth();
                int view_h = view.getHeight();
                int padded_horizontal_room = view_w - (padding_left + padding_right);
                int padded_vertical_room = view_h - (padding_top + padding_bottom);

                
                float intrinsic_aspect_ratio = (float)w/(float)h;
                float padded_canvas_aspect_ratio = (float)padded_horizontal_room/(float)padded_vertical_room;
                float scale;
                
                // Scales by the side that runs out of room first. For example, a 200x100 image in
                // a 400x300 view with padding top 30, bottom 10, left 20 and right 10 leaves
                // 370x260. Since 2.0 > 1.42, scale is 370/200 = 1.85, giving 370x185.
                if (intrinsic_aspect_ratio > padded_canvas_aspect_ratio)
                    scale = (float)padded_horizontal_room/(float)w;
                else
                    scale = (float)padded_vertical_room/(float)h;
                
                int scaled_width = (int)(w*scale);
                int scaled_height = (int)(h*scale);

                //center the image vertically and/or horizontally if there is room
                int left = view_w-scaled_width-padding_right;           //must subtract padding whether or not there is room to center the image
                int top = view_h-scaled_height-padding_bottom;          //must subtract padding whether or not there is room to center the image
                int right = view_w-padding_right;                       //must subtract padding whether or not there is room to center the image
                int bottom = view_h-padding_bottom;                     //must subtract padding whether or not there is room to center the image
                
                // The corner values above are kept only when the scaled size exactly equals the
                // view size on that axis. Continuing the example: top = 30 + (260-185)/2 = 67,
                // bottom = 252, left = 20 + 0 = 20, right = 390.
                if (view_h-scaled_height != 0)
                {
                    top = padding_top+(padded_vertical_room-scaled_height)/2;      //centre it in the room the padding leaves
                    bottom = top+scaled_height;
                }

                if (view_w-scaled_width != 0)
                {
                    left = padding_left+(padded_horizontal_room-scaled_width)/2;       //centre it in the room the padding leaves
                    right = left+scaled_width;
                }
                
                hosted_drawable.setBounds(left, top, right, bottom);
                hosted_drawable.draw(canvas);            
            }
            
            @Override
            public int getOpacity() 
            {
                return hosted_drawable.getOpacity();
            }

          @Override
            public void setAlpha(int alpha) 
          {
              hosted_drawable.setAlpha(alpha);
          }

          @Override
          public void setColorFilter(ColorFilter cf) 
          {
              hosted_drawable.setColorFilter(cf);
          }
        }
