/*
 * RecyclerView version of PageAdapter's page thumbnails for a DJContentView. Each page is rendered
 * at a fixed height, rounded by getRoundBitmapByShader, labelled with its 1-based number, and
 * marked with ivState unless getNodesEx for DJ_USER_NAME returns text starting with "error".
 * Tapping the row container reports the page position to the onItemClick callback. The page count
 * is read from contentView on every request.
 */
package com.quaralia.signature.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.signature.R;
import com.quaralia.signature.tools.Constant;

public class PagePadAdapter extends RecyclerView.Adapter<PagePadAdapter.MyHolder> {
    private DJContentView contentView;
    private int height;

    private onItemClick onItemClickListener;

    public onItemClick getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(onItemClick onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PagePadAdapter(Context context, DJContentView contentView) {
        this.contentView = contentView;
        // The height is computed once from the screen height. The cast truncates before 200 is
        // subtracted. For example, a 1920 px screen with a factor of 0.5 gives (int) 960.0 − 200 =
        // 760 px.
        height = (int) (ScreenUtils.getScreenHeight(context) * Constant.getInstance().DEFAULT_THUMBS_HEIGHT) - 200;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_page_pad, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        // getNodesEx must not return null. Any result that does not start with "error" shows the
        // state icon, and the icon is set in both branches so recycled holders are reset.
        String djuserPass = contentView.getNodesEx(position, Constant.getInstance().DJ_USER_NAME);
        if (!djuserPass.startsWith("error")) {
            holder.ivState.setVisibility(View.VISIBLE);
        } else {
            holder.ivState.setVisibility(View.GONE);
        }
        // Here the height is given and the width argument is 0, the reverse of PageAdapter.
        // Passing the result's own size to the helper keeps the scale at 1.0.
        Bitmap bitmap = contentView.getBitmapNoReset(position, 0, this.height, 0f);
        int cornerRadius = 5;
        int borderWidth = 1;
        Bitmap resultOne = getRoundBitmapByShader(bitmap, bitmap.getWidth(), bitmap.getHeight(), cornerRadius, borderWidth);
        holder.pageimage.setImageBitmap(resultOne);
        // Integer addition runs before string concatenation, so position 0 is labelled "1".
        String pageNum = position + 1 + "";
        holder.pagetitle.setText(pageNum);
        // The callback is looked up only at click time, so a row tap does nothing while no
        // listener is set.
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.itemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count always comes from the live DJContentView, so the adapter holds no page list of
        // its own to keep in sync.
        return contentView.getPageCount();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout rlContent;
        TextView pagetitle;
        ImageView pageimage;
        ImageView ivState;

        public MyHolder(View view) {
            super(view);
            rlContent = view.findViewById(R.id.rlContent);
            pagetitle = view.findViewById(R.id.pagetitle);
            pageimage = view.findViewById(R.id.pageimage);
            ivState = view.findViewById(R.id.ivState);
        }
    }


    public interface onItemClick {
        void itemClick(int position);
    }

    /**
     * 获得圆角图片（BitmapShader）
     */
    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int outWidth, int outHeight, int radius, int border) {
        // If the bitmap is null, null is returned immediately.
        if (bitmap == null) {
            return null;
        }
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        // The scales stretch the source to exactly outWidth × outHeight. For example, 400x600 into
        // 200x300 gives 0.5 and 0.5. This helper is a separate copy of PageAdapter's, so a change
        // to one does not reach the other.
        float widthScale = outWidth * 1.0f / bWidth;
        float heightScale = outHeight * 1.0f / bHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(widthScale, heightScale);  // 将位图按输出宽高拉伸，避免图片显示不全。

        // An alpha-capable bitmap leaves the clipped corners transparent.
        Bitmap roundBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels wherever the rectangle reaches beyond the scaled image.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The rectangle is inset by the border width on each side. With border 1 on a 100x150
        // output, it spans (1,1) to (99,149).
        RectF rectF = new RectF(border, border, outWidth - border, outHeight - border);
        canvas.drawRoundRect(rectF, radius, radius, paint);  // 画图片，根据shader的形状。
        // The stroke is drawn after the image so it overlays the image's rounded edge. A zero
        // border draws no stroke.
        if (border > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.parseColor(""));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(border);
            canvas.drawRoundRect(rectF, radius, radius, borderPaint);  // 画边框
        }
        return roundBitmap;
    }
}
