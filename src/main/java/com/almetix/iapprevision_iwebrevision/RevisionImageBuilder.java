/*
 * Builds and measures the bitmaps used for signed revisions. getContentBounds finds the edges of a
 * bitmap's non-transparent content as a comma string, and unionBounds merges two such strings
 * field by field. splitIntoRows turns the flat text the server sends into comma-joined rows.
 * buildRevisionBitmap scales signature images and saves them to one file on external storage, and
 * drawRevisionText draws body text plus a signer line into a new bitmap. The style set by setStyle
 * and the line-break tag live on a single shared instance, so changing them affects every later
 * caller.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.almetix.iapprevision.FieldItem;
import com.almetix.iapprevision.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 以下方法受保护，外部工程不可访问：
 * 生成签批图片的工具类
 */
class RevisionImageBuilder {
	/**
	 * Default style values that drawRevisionText uses for the signer line and its layout until
	 * setStyle replaces them.
	 */
	private int signTextSize = 20;
	private int signTextColor = Color.BLACK;
	private Paint.Align signAlign = Paint.Align.CENTER;
	private int minWidth = 250;
	private int footerSpace=15;
	private int gap=10;
    /**
     * Marker in incoming text that drawRevisionText turns into a real newline before measuring the
     * text.
     */
    private String lineBreakTag="<br>";
    int count = 0;

	/**
	 * Created lazily by getInstance, so style changes made through setStyle persist for every
	 * later user of the builder.
	 */
	private static RevisionImageBuilder instance;
    private RevisionImageBuilder(){}
    public static RevisionImageBuilder getInstance(){
     if(null==instance){
       instance=new RevisionImageBuilder();
     }
     return instance;
    }
    //左：右：上：下 字符串位置信息
	protected String getContentBounds(Bitmap bitmap) {
		// Each scan moves a bound inward while it finds fully transparent rows or columns, and
		// stops at the first row or column that holds a non-zero pixel.
		int minX = 0;
		int maxX = bitmap.getWidth() - 1;
		int minY = 0;
		int maxY = bitmap.getHeight() - 1;
		int flagX = 0;
		int flagY = 0;
		/* 从四个方向逐列、逐行查找含非透明像素的边界 */
		if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			// Left scan: with columns 0 and 1 empty and content in column 2, minX ends at 1, the
			// last empty column, not at the first column with content.
			outerFor: {
				for (int i = 0; i < bitmap.getWidth(); i++) {
					int j = 0;
					while (j < bitmap.getHeight()) {
						if (bitmap.getPixel(i, j) != 0) {
							flagX = bitmap.getPixel(i, j);
							break;
						}
						j++;
					}
					// flagX stays non-zero once a pixel is found, and that ends the labelled
					// block, so minX keeps the last value set before the content.
					if (flagX == 0) {
						minX = i;
					} else {
						break outerFor;
					}
				}
			}
			// Top scan works the same way on rows: minY becomes the index of the last fully
			// transparent row above the content.
			outerFor: {
				for (int j = 0; j < bitmap.getHeight(); j++) {
					int i = 0;
					while (i < bitmap.getWidth()) {
						if (bitmap.getPixel(i, j) != 0) {
							flagY = bitmap.getPixel(i, j);
							break;
						}
						i++;
					}
					if (flagY == 0) {
						minY = j;
					} else {
						break outerFor;
					}
				}
			}
			// The flags are reset because the right and bottom scans reuse them and must start
			// from zero again.
			flagX = 0;
			flagY = 0;
			outerFor: {
				// Right scan walks from the last column leftward, so maxX ends as the empty column
				// just right of the content, or stays at width-1 if that column has content.
				for (int i = bitmap.getWidth() - 1; i >= 0; i--) {
					int j = 0;
					while (j < bitmap.getHeight()) {
						if (bitmap.getPixel(i, j) != 0) {
							flagX = bitmap.getPixel(i, j);
							break;
						}
						j++;
					}
					if (flagX == 0) {
						maxX = i;
					} else {
						break outerFor;
					}
				}
			}
			outerFor: {
				for (int j = bitmap.getHeight() - 1; j >= 0; j--) {
					int i = 0;
					while (i < bitmap.getWidth()) {
						if (bitmap.getPixel(i, j) != 0) {
							flagY = bitmap.getPixel(i, j);
							break;
						}
						i++;
					}
					if (flagY == 0) {
						maxY = j;
					} else {
						break outerFor;
					}
				}
			}
		}
		// The result is "minX,maxX,minY,maxY," with a trailing comma, which is the format that
		// unionBounds and splitIntoRows-style parsing expect.
		return String.valueOf(minX) + "," + String.valueOf(maxX) + ","
				+ String.valueOf(minY) + "," + String.valueOf(maxY) + ",";
	}
	//合并签批字符的位置信息
	protected String unionBounds(String bound1, String bound2) {
		// Both inputs are expected to be in getContentBounds' order with at least four numeric
		// fields.
		String[] bounds1 = bound1.split(",");
		String[] bounds2 = bound2.split(",");
		String bounds = "";
		try {
			// The first two fields take the smaller value and the last two take the larger. For
			// example, "2,50,3,40," and "5,60,1,30," give "2,50,3,40,".
			for (int i = 0; i <= 3; i++) {
				if (i == 0 || i == 1) {
					if (Integer.parseInt(bounds2[i]) < Integer.parseInt(bounds1[i])) {
						bounds += bounds2[i] + ",";
					} else {
						bounds += bounds1[i] + ",";
					}
				} else {
					if (Integer.parseInt(bounds2[i]) > Integer.parseInt(bounds1[i])) {
						bounds += bounds2[i] + ",";
					} else {
						bounds += bounds1[i] + ",";
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return bounds;
	}
	
	protected List<String> splitIntoRows(String _data, int colCount, String colSplit) {
    	List<String> rowList = new ArrayList<String>();
    	// String.split treats colSplit as a regular expression.
    	String[] _tmp = _data.split(colSplit);
    	// Integer division drops any tokens after the last full row. With colCount 4, the tokens
    	// a,b,c,d,e give one row "a,b,c,d," and e is discarded.
    	for (int i = 0; i < _tmp.length/colCount; i++) {
    		String rowData = "";
    		for (int j = 0; j < colCount; j++) {
    			rowData += _tmp[i*colCount+j] + ",";
    		}
    		rowList.add(rowData);
    	}
    	return rowList;
    }
	/**
	 * 描述：Base64编码，把图片转换成字符串
	 * @param  bm
	 * @return String
	 */
	protected String bitmapToBase64(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		String result="";
		if (bytes != null) {
			result = Base64Decoder.encode(bytes);
		}
		return result;
	}
	public Bitmap buildRevisionBitmap(String id,List<FieldItem> signatures) {
		// Each id gets its own file at the root of external storage. Any earlier file with that
		// name is deleted first, so an old image cannot be loaded back for a new set of
		// signatures.
		String revisionPath = Environment.getExternalStorageDirectory()+"/revision_"+id+".png";
		Bitmap bitmap=null;
		if (signatures != null && signatures.size() > 0) {
			File revision_img = new File(revisionPath);
			if (revision_img.exists()){
				revision_img.delete();
			}
			for (FieldItem signature : signatures) {
				Log.d("tbz","revision bitmap = "+signature.getBitmap().getHeight());
				// Each signature is processed, then reduced to at most 100 pixels high. A
				// 250-pixel-high image is scaled by 100/250 = 0.4.
				Bitmap all_user_bitmap = ImageUtil.processBitmap(signature.getBitmap(),true);
				Log.d("tbz","all_user_bitmap = "+all_user_bitmap.getHeight());
				if(all_user_bitmap.getHeight()>100){
					all_user_bitmap=ImageUtil.scaleBitmap(all_user_bitmap,(float)100/all_user_bitmap.getHeight());
				}
				Log.d("tbz","all_user_bitmap11 = "+all_user_bitmap.getHeight());
				if(all_user_bitmap!=null){
					// Every signature is saved to the same path, and bitmap holds only the last
					// processed one as a fallback.
					ImageUtil.saveBitmapDefault(revisionPath, all_user_bitmap);
				}
				bitmap = all_user_bitmap;
			}
			// If the file was written, the result is reloaded from disk. Otherwise the last
			// in-memory bitmap is returned. A null or empty list returns null.
			if (revision_img.exists()){
				bitmap= ImageUtil.loadBitmap(revision_img);
			}
		}
		return bitmap;
	}
	
	/**
	 * 设置样式
	 * @param minWidth 最小宽度
	 * @param footerSpace 文本高于签批结果高度
	 * @param gap 文本与签批结果间隔
	 * @param signTextSize 签批结果字体大小
	 * @param signTextColor 签批结果字体颜色
	 * @param signAlign 签批结果对齐方式
	 */
	public void setStyle(int minWidth,int footerSpace,int gap,int signTextSize,int signTextColor, Paint.Align signAlign){
		// The new values apply only to later drawRevisionText calls and are shared by every caller
		// of the singleton.
		this.minWidth = minWidth;
		this.footerSpace=footerSpace;
		this.gap = gap;
		this.signTextSize = signTextSize;
		this.signTextColor = signTextColor;
		this.signAlign = signAlign;
	}
	/**
	 * 把文字绘制成位图
	 * @return
	 */
	public Bitmap drawRevisionText(String text, int textWidth, int textHeight, int textColor, int textSize,
			                 Paint.Align textAlign, String textSign,boolean whiteBackground) {
		// The line-break tag is replaced first so that StaticLayout sees real line breaks when it
		// measures height and line count.
		text = text.replace(lineBreakTag, "\n");
		// Widths up to minWidth are raised to minWidth. With the default of 250, a request for 180
		// draws 250 pixels wide.
		if (textWidth <= minWidth) {// 控制最小值
			textWidth = minWidth;
		}
		// 正文画笔
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		int width = textWidth;
		@SuppressWarnings("deprecation")
		Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
		if (textAlign == Paint.Align.LEFT) {
			layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
		} else if (textAlign == Paint.Align.CENTER) {
			layoutAlignment = Layout.Alignment.ALIGN_CENTER;
		} else if (textAlign == Paint.Align.RIGHT) {
			layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
		}
		// The layout wraps at width, and its height decides the bitmap size. Paint alignment RIGHT
		// maps to ALIGN_OPPOSITE and CENTER to ALIGN_CENTER.
		StaticLayout staticLayout = new StaticLayout(text, textPaint, width,
				layoutAlignment, 1.0F, 0.0F, true);
		int height = staticLayout.getHeight();
		// The extra gap plus footerSpace rows leave room for the signer line. With a text height
		// of 40 and the defaults of 10 and 15, the bitmap is 65 pixels high.
		Bitmap bitmap = Bitmap.createBitmap(width, height+gap+footerSpace,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (whiteBackground) {
			canvas.drawColor(Color.WHITE);
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
		Paint revisionPaint = new Paint();
		revisionPaint.setAntiAlias(true);
		revisionPaint.setColor(textColor);
		revisionPaint.setTextSize(textSize);
		revisionPaint.setTextAlign(textAlign);

		// Text with an explicit newline, or text the layout wrapped, is drawn through
		// StaticLayout. A single line is drawn with drawText, using the layout height as its
		// baseline.
		boolean multiRow = text.contains("\n");
		if (textAlign == Paint.Align.LEFT) {
			if (multiRow || staticLayout.getLineCount() > 1) {
				canvas.save();
				staticLayout.draw(canvas);
				canvas.restore();
			}
			else {
				canvas.drawText(text, 0, height, revisionPaint);
			}
		} else if (textAlign == Paint.Align.CENTER) {
			if (multiRow || staticLayout.getLineCount() > 1) {
				canvas.save();
				staticLayout.draw(canvas);
				canvas.restore();
			}
			else {
				// With CENTER alignment the x coordinate is the anchor point, so width/2 centers
				// the single line. RIGHT uses width as the right edge.
				canvas.drawText(text, width/2, height, revisionPaint);
			}
		} else if (textAlign == Paint.Align.RIGHT) {
			if (multiRow || staticLayout.getLineCount() > 1) {
				canvas.save();
				staticLayout.draw(canvas);
				canvas.restore();
			}
			else {
				canvas.drawText(text, width, height, revisionPaint);
			}
		}
		
		revisionPaint = new Paint();
		revisionPaint.setAntiAlias(true);
		revisionPaint.setColor(signTextColor);
		revisionPaint.setTextSize(signTextSize);
		revisionPaint.setTextAlign(signAlign);
		if (signAlign == Paint.Align.LEFT) {
			// The signer baseline is height+gap+footerSpace/2 with integer division. With the
			// defaults and a text height of 40, that is 40+10+7 = 57.
			canvas.drawText(textSign, 0, height+gap+footerSpace/2, revisionPaint);
		} else if (signAlign == Paint.Align.CENTER) {
			canvas.drawText(textSign, width/2, height+gap+footerSpace/2, revisionPaint);
		} else if (signAlign == Paint.Align.RIGHT) {
			canvas.drawText(textSign, width, height+gap+footerSpace/2, revisionPaint);
		}
		return bitmap;
	}

	public String getSeparator() {
		return lineBreakTag;
	}
	public void setSeparator(String lineBreakTag) {
		this.lineBreakTag = lineBreakTag;
	}

}
