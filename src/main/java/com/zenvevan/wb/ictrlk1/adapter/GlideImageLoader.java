package com.zenvevan.wb.ictrlk1.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenvevan.wb.ictrlk1.b.ImageInfo;
import com.youth.banner.b.a_2;

/**
 * The path argument must be an ImageInfo, or the cast throws ClassCastException.
 */
public class GlideImageLoader extends a_2{
    private static String TAG="GlidImageloader";
    @Override
    public void a(Context context, Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        ImageInfo imageInfo= (ImageInfo) path;
        Log.d(TAG, "displayImage: info"+imageInfo.toString());
        String filePath=imageInfo.getFilePath();
        // A local file path wins when it is non-null and non-empty. Otherwise getSrcImage is loaded.
        // The null test comes first so equals and isEmpty never see null.
        if (filePath ==null||"".equals(filePath) ||filePath.isEmpty()){
            // Both branches apply the same transformation, so remote and local images are shaped
            // alike.
            Glide.with(context).load(imageInfo.getSrcImage())
                    .bitmapTransform(new a.a.a.a.a_2(context, 15, 0))
                    .into(imageView);
        }else {
            Log.d(TAG, "displayImage: src"+imageInfo.getSrcImage());
            Glide.with(context).load(filePath)
                    .bitmapTransform(new a.a.a.a.a_2(context, 15, 0))
                    .into(imageView);
        }
        Log.d(TAG, "displayImage: file"+imageInfo.getFilePath());

    }


}
