/*
 * Supplies page thumbnails of a DJContentView document to an AdapterView, with one row per page as
 * reported by getPageCount. Each row renders the page at the width fixed in the constructor and
 * rounds its corners with getRoundBitmapByShader. The row is labelled with its 1-based page number
 * and shows ivState unless getNodesEx for that page and DJ_USER_NAME returns text starting with
 * "error". Row views are recycled through a ViewHolder stored in each view's tag.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.signature.R;
import com.quaralia.signature.tools.Constant;

public class PageAdapter extends BaseAdapter {
    private DJContentView contentView;
    private int width;
    LayoutInflater layoutInflater;

    public PageAdapter(Context context, DJContentView contentView) {
        // The thumbnail width is computed once, from the screen width at construction. For
        // example, a 1080 px screen with a factor of 0.2 gives (int) 216.0 = 216 px.
        this.width = (int) (ScreenUtils.getScreenWidth(context) * Constant.getInstance().DEFAULT_THUMBS_WIDTH);
        this.contentView = contentView;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contentView.getPageCount();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null, so callers must work from the position or the item id, which
        // equals the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row view is inflated and its child views are looked up once. Later binds fetch
        // the cached holder from the tag, so convertView must always be a view produced here.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_page, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.pagetitle = convertView.findViewById(R.id.pagetitle);
            viewHolder.pageimage = convertView.findViewById(R.id.pageimage);
            viewHolder.ivState = convertView.findViewById(R.id.ivState);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The result must be non-null. Only the "error" prefix hides the state icon; any other
        // value shows it.
        String djuserPass = contentView.getNodesEx(position, Constant.getInstance().DJ_USER_NAME);
        if (!djuserPass.startsWith("error")) {
            viewHolder.ivState.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivState.setVisibility(View.GONE);
        }
        // Only the width is passed here, while PagePadAdapter passes a height instead. Passing the
        // bitmap's own size to the helper makes both scale factors 1.0, so the helper only clips
        // the corners and draws the border.
        Bitmap bitmap = contentView.getBitmapNoReset(position, this.width, 0, 0);
        int cornerRadius = 5;
        int borderWidth = 1;
        Bitmap resultOne = getRoundBitmapByShader(bitmap, bitmap.getWidth(), bitmap.getHeight(), cornerRadius, borderWidth);
        viewHolder.pageimage.setImageBitmap(resultOne);
        // The expression is evaluated left to right: the integer addition happens before string
        // concatenation. Position 0 therefore shows "1", not "01".
        String pageNum = position + 1 + "";
        viewHolder.pagetitle.setText(pageNum);

        return convertView;
    }

    private class ViewHolder {
        TextView pagetitle;
        ImageView pageimage;
        ImageView ivState;
    }

    /**
     * 获得圆角图片（BitmapShader）
     */
    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int outWidth, int outHeight, int radius, int border) {
        // A null bitmap returns null without any drawing.
        if (bitmap == null) {
            return null;
        }
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        // Both scale factors map the source onto the output size. For example, a 200x300 source
        // drawn into 100x150 gets a scale of 0.5 on both axes, and the shader's local matrix
        // applies it.
        float widthScale = outWidth * 1.0f / bWidth;
        float heightScale = outHeight * 1.0f / bHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(widthScale, heightScale);  // 将位图按输出宽高拉伸，避免图片显示不全。

        // ARGB_8888 keeps an alpha channel, so the area outside the rounded rectangle stays
        // transparent.
        Bitmap roundBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The rectangle is inset by the border on every side. For a 100x150 output with border 1,
        // it spans (1,1) to (99,149), so the centred stroke stays almost entirely inside the
        // bitmap.
        RectF rectF = new RectF(border, border, outWidth - border, outHeight - border);
        canvas.drawRoundRect(rectF, radius, radius, paint);  // 画图片，根据shader的形状。
        // The border is stroked after the image fill, so it sits on top of the picture's edge. A
        // border of 0 skips it and leaves no inset.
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
