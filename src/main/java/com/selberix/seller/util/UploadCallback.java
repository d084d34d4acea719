package com.selberix.seller.util;

/**
 * 文件上传完成后回调接口
 * 
 */
public interface UploadCallback {

    /**
     * 上传完成后回调
     * 
     * @param result
     *            上传完成后返回的值
     */
    void onPostExecute(String result);
}
