/*
 * Builds one revision image for a document area. It asks the server for the area's list of
 * signature ids, then fetches each id in turn and turns its image data, or failing that its text,
 * into a bitmap written to one temporary PNG in the app's files directory. The loop reads that
 * file back before each id and returns whatever it holds at the end, so the file carries results
 * from step to step. A lazily created singleton keeps the text style used for rendering and the
 * last error text; configureText and setSeparator only forward to the shared RevisionImageBuilder.
 */
package com.almetix.iapprevision_iwebrevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;

import com.almetix.iapprevision.ImageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android 图片合并类
 */
public class RevisionImageLoader {
    /** 文字绘制宽度，单位:像素(默认300px) */
    private int width = 300;
    /** 文字绘制高度，单位:像素(默认30px) */
    private int height = 30;
    /** 文字的颜色 */
    private int color = Color.BLACK;
    /** 文字的大小(默认20) */
    private int fontSize = 20;
    /** 文字的对齐方式 */
    private Paint.Align alignment  = Paint.Align.LEFT;
    /** 单例实例 */
    private static RevisionImageLoader instance;
    /** 最后一次操作产生的异常提示 */
    private String lastError;

    /** 构造方法 */
    private RevisionImageLoader() { }

    // getters
    public int getWidth() {
        // Read-only access to the text style that setStyle sets and overlapById uses when a
        // signature has only text.
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getColor() {
        return color;
    }

    public int getFontSize() {
        return fontSize;
    }

    public Paint.Align getAlignment() {
        return alignment;
    }

    /**
     * 获得该实例对象
     * @return RevisionImageLoader实例对象，单例
     */
    public static RevisionImageLoader getInstance() {
        // Created on first call; every caller then shares its text style and lastError.
        if (instance == null) {
            instance = new RevisionImageLoader();
        }
        return instance;
    }

    /**
     * 加载图片数据
     * @param context 上下文环境
     * @param docId 该文档存储的路径或者该文档存储的编号
     * @param revisionTime 签批时间
     * @param areaName 签批区域名称
     * @param separator 请求附加参数
     * @return Bitmap
     */
    public Bitmap loadRevisionBitmap(Context context, String docId, String revisionTime, String areaName, String separator) {
        // lastError is cleared at the start, so after a null return it holds a reason only if a
        // step below recorded one. An exception from the list request returns null with lastError
        // still null.
        if (lastError != null) {
            lastError = null;
        }
        Bitmap result = null;
        if(RevisionBase.debugEnabled) Log.i(RevisionBase.LOG_TAG, "开始获取签批");
        // Every call uses the same file, and it is deleted before the first id is processed so an
        // image from an earlier call is not read back into this result.
        String fileName = context.getFilesDir() + File.separator + "revision_temp.png";
        RevisionConfig.docId = docId;
        RevisionConfig.revisionTime = revisionTime;
        RevisionConfig.areaName = areaName;
        // docId, time and area reach the request through the static RevisionConfig. separator is
        // set as the client's parameter, and the same client is reused for each per-id request in
        // overlapById.
        RequestClient client = new RequestClient(RevisionParams.serverUrl);
        client.setParam(separator);
        String data = "";
        try {
            if(RevisionBase.debugEnabled) Log.i(RevisionBase.LOG_TAG, "开始获取签批列表");
            data = client.execute(client, "GETSIGNATURELIST");
            if(RevisionBase.debugEnabled) Log.i(RevisionBase.LOG_TAG, "结束获取签批列表");
            if(RevisionBase.debugEnabled) Log.i(RevisionBase.LOG_TAG, "idList:" + data);
        } catch (Exception e) {
            // Logged even with debugging off.
            Log.i(RevisionBase.LOG_TAG, "loadRevision():" + e.toString());
            return null;
        }
        if (!TextUtils.isEmpty(data)) {
            // The response is a comma-separated id list. For example, "a,b,c" is processed as a,
            // b, c when forwardOrder is true, and as c, b, a otherwise.
            String[] idStrList = data.split(",");
            File imageFile = new File(fileName);
            if (imageFile.exists()) {
                imageFile.delete();
            }
            if (idStrList != null && idStrList.length > 0) {
                if(RevisionBase.debugEnabled) Log.i(RevisionBase.LOG_TAG, "签批列表个数：" + idStrList.length + ",开始拼接图片");
                // 上一次合并得到的图片，文件不存在时保留之前的值
                Bitmap bitmapPre = null;
                if(RevisionSettings.forwardOrder){
                    for (int i = 0; i < idStrList.length; i++) {
                        // Each pass reads back what the previous overlapById wrote. Before the
                        // first write the file does not exist, so bitmapPre keeps its earlier
                        // value, which starts as null.
                        if(imageFile.exists()){
                            bitmapPre = ImageUtil.loadBitmap(imageFile);
                        }
                        boolean loadSuccess = overlapById(idStrList[i], client, bitmapPre, fileName);
                        // One failed id aborts the whole load and returns null, discarding the
                        // results of earlier ids.
                        if(!loadSuccess){
                            return null;
                        }
                    }
                }else{
                    // Counts from length down to 1 and indexes i - 1, so the last id is processed
                    // first and index 0 last.
                    for (int i = idStrList.length; i > 0; i--) {
                        if(imageFile.exists()){
                            bitmapPre = ImageUtil.loadBitmap(imageFile);
                        }
                        boolean loadSuccess = overlapById(idStrList[i - 1], client, bitmapPre, fileName);
                        if(!loadSuccess){
                            return null;
                        }
                    }
                }
                if(RevisionBase.debugEnabled) Log.i(RevisionBase.LOG_TAG, "结束拼接图片");
                result = bitmapPre;
                // The file is read again because bitmapPre was loaded before the last id's write.
                // If no id wrote the file, bitmapPre is still null, and the method returns null
                // without setting lastError.
                if (imageFile.exists()) {
                    result = ImageUtil.loadBitmap(imageFile);
                }
            } else {
                lastError = "列表为空";
            }
        } else {
            lastError = "后台GETSIGNATURELIST数据获取为空";
        }
        return result;
    }

    /**
     * 获取最后一次操作发生的异常提示
     * @return 返回异常提示
     */
    public String getLastError() {
        return lastError;
    }

    /**
     * 通过签批id获取签批信息
     * @param tempName 该签批id
     * @param client 网络客服端请求的对象
     * @param preBitmap 中间合并图
     * @param fileName 中间合并图的文件名称
     * @return 是否合并成功
     */
    protected boolean overlapById(String tempName, RequestClient client, Bitmap preBitmap, String fileName) {
        // The id reaches the request only through the static RevisionConfig.tempName, so it must
        // be set before execute.
        RevisionConfig.tempName = tempName;
        String result;
        Bitmap bitmap = null;
        try {
            result = client.execute(client, "LOADSIGNATUREBYID");
            if(RevisionBase.debugEnabled) Log.i(RevisionBase.LOG_TAG, "data = " + result);
            // The literal responses "error" and "exception" are failure markers: "error" copies
            // the client's own error text into lastError, while "exception" fails without a
            // message.
            if (result.equals("error")) {
                lastError = client.getLastError();
                return false;
            } else if(result.equals("exception")){
                return false;
            } else {
                // Any other response must be JSON with a LOADSIGNATUREBYID array whose first
                // object has all five keys. A missing key, an empty array or a parse failure
                // throws and is caught below as a false return.
                JSONObject jsonObject = new JSONObject(result);
                JSONArray dataArray = jsonObject.getJSONArray("LOADSIGNATUREBYID");
                JSONObject dataObject = dataArray.getJSONObject(0);

                String fieldValue = dataObject.getString("FIELDVALUE");
                // SCALE is read but not kept; the call still makes a response without SCALE fail.
                dataObject.getString("SCALE");
                String fieldText = dataObject.getString("FIELDTEXT");
                String dateTime = dataObject.getString("DATETIME");
                String userName = dataObject.getString("USERNAME");
                if(RevisionBase.debugEnabled) Log.i(RevisionBase.LOG_TAG, "fieldValue = " + fieldValue);
                // Image data takes priority: when FIELDVALUE is non-empty, FIELDTEXT is ignored
                // even if present.
                if (!TextUtils.isEmpty(fieldValue)) {
                    if(RevisionBase.debugEnabled) Log.i(RevisionBase.LOG_TAG, "开始解码图片数据");
                    byte[] decodeBytes = Base64Decoder.decode(fieldValue);
                    ByteArrayInputStream bais = new ByteArrayInputStream(decodeBytes);
                    bitmap = BitmapFactory.decodeStream(bais);
                    if(RevisionBase.debugEnabled) Log.i(RevisionBase.LOG_TAG, "结束解码图片数据");
                    // If the bytes do not form a bitmap, decodeStream returns null, nothing is
                    // saved, and the id still counts as success.
                    if (bitmap != null) {
                        ImageUtil.saveBitmapDefault(fileName, bitmap);
                    }
                } else {
                    if (!TextUtils.isEmpty(fieldText)) {
                        if(RevisionBase.debugEnabled) Log.v(RevisionBase.LOG_TAG, "fieldText:" + fieldText);
                        RevisionImageBuilder renderer = RevisionImageBuilder.getInstance();
                        // Text-only signatures are drawn with this loader's style fields, and
                        // userName and dateTime joined by \r\n are passed as the extra text.
                        Bitmap textBitmap = renderer.drawRevisionText(fieldText, width, height, color, fontSize,
                                alignment, userName + "\r\n" + dateTime, true);
                        // preBitmap only chooses the save call: saveBitmapDefault when an earlier
                        // image exists, otherwise an explicit PNG save. Its pixels are not used in
                        // this method.
                        if (preBitmap != null) {
                            ImageUtil.saveBitmapDefault(fileName, textBitmap);
                        } else {
                            ImageUtil.saveBitmap(fileName, textBitmap, Bitmap.CompressFormat.PNG, true);
                        }
                    }
                }
                // Also reached when FIELDVALUE and FIELDTEXT are both empty, in which case nothing
                // is written.
                return true;
            }
        } catch (Exception e) {
            // Exceptions, including JSON errors, are logged even with debugging off and leave
            // lastError unchanged.
            Log.e(RevisionBase.LOG_TAG, "overlapByID():" + e.toString());
            return false;
        }
    }

    /**
     * 签批文字画笔样式
     * @param width 画布宽度
     * @param height 画布高度
     * @param color 字体颜色
     * @param fontSize 字体大小
     * @param align 字体显示方向
     */
    public void setStyle(int width, int height, int color, int fontSize, Paint.Align align) {
        // Applies to text drawn by later overlapById calls, for every caller of the singleton.
        this.width = width;
        this.height = height;
        this.color = color;
        this.fontSize = fontSize;
        this.alignment = align;
    }

    /**
     * 配置界面绘制签批文字图片
     * @param fontSize 签批字号
     * @param color 字体颜色
     * @param width 画布宽度
     * @param xoff 偏移量
     * @param yoff 偏移量
     * @param align 显示方向
     */
    public void configureText(int fontSize, int color, int width, int xoff, int yoff, Paint.Align align){
        RevisionImageBuilder renderer = RevisionImageBuilder.getInstance();
        // Changes the shared RevisionImageBuilder's style, not this loader's width, color and
        // fontSize, which overlapById passes explicitly.
        renderer.setStyle(fontSize, color, width, yoff, xoff, align);
    }

    /**
     * 总分方式分割符
     * @param separator 分割符
     */
    public void setSeparator(String separator){
        RevisionImageBuilder renderer = RevisionImageBuilder.getInstance();
        // Stored on the shared RevisionImageBuilder. This is separate from the separator argument
        // of loadRevisionBitmap, which goes to RequestClient.setParam.
        renderer.setSeparator(separator);
    }
}
