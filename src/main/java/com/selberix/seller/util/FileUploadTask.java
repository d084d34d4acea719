/*
 * Uploads one file with optional text fields as a hand-built multipart/form-data POST on an
 * AsyncTask background thread. onPreExecute shows a progress dialog, and doInBackground passes the
 * execute arguments to uploadFile. uploadFile writes each field part, then the first file as an
 * image/jpeg part, then the closing boundary, and reads the reply as text. onPostExecute hands
 * that text, or null on failure, to the UploadCallback and may dismiss the dialog.
 */
package com.selberix.seller.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selberix.seller.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 异步上传文件
 * 
 */
public final class FileUploadTask extends AsyncTask {

    /** 上传的URL地址 **/
    private String url;
    /** 进度条 **/
    private ProgressDialog progressDialog;
    /** 上下文 **/
    private Context context;
    /**
     * String keys and values sent as text parts before the file; the three-argument constructor
     * leaves this null, so no text parts are written.
     */
    private Map params;
    /** 上传完成后回调接口实例 **/
    private UploadCallback callback;

    /**
     * When false, onPostExecute leaves the progress dialog open and the caller must close it with
     * dismissProgress.
     */
    public boolean dismissOnFinish = true;

    /**
     * Separates the parts: each part opens with "--" + boundary + CRLF, and the body closes with
     * "--" + boundary + "--" + CRLF. It must match the Content-Type header.
     */
    private final String boundary = "507483257320";
    private final String lineEnd = "\r\n";
    private final String twoHyphens = "--";

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     * @param url
     *            上传的URL地址
     * @param callback
     *            回调接口实例
     */
    public FileUploadTask(Context context, String url, UploadCallback callback) {
        this.url = url;
        this.context = context;
        this.callback = callback;
    }

    public FileUploadTask(Context context, String url, Map params, UploadCallback callback) {
        this.url = url;
        this.params = params;
        this.context = context;
        this.callback = callback;
    }

    /**
     * 读取流
     * 
     * @param inStream
     * @return 读取到的字符串
     */
    private static String readStream(InputStream inStream) {
        // Reads in 4 KB chunks until end of stream; an IOException returns whatever was read so
        // far.
        StringBuffer result = new StringBuffer();
        byte buf[] = new byte[1024 * 4];
        int len;
        try {
            while ((len = inStream.read(buf)) != -1) {
                result.append(new String(buf, 0, len));
            }
        } catch (IOException e) {
        }
        return result.toString();

    }

    /**
     * 通过拼接的方式构造multipart请求内容并发送
     * 
     * @param files
     *            上传文件, 只使用第一个
     * @return 服务器返回内容, 失败时为null
     */
    private String uploadFile(File... files) {
        try {
            URL uri = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) uri.openConnection();
            // 允许输出流
            httpURLConnection.setDoOutput(true);
            // 允许输入流
            httpURLConnection.setDoInput(true);
            // 不允许使用缓存
            httpURLConnection.setUseCaches(false);
            // 请求方式
            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("user-agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Win64; x64; Trident/5.0)");
            httpURLConnection.setRequestProperty("Charsert", "UTF-8");
            // 设置边界
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // All headers must be set before this call, since getOutputStream connects.
            OutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());

            // Each field becomes one part: delimiter, Content-Disposition with its name, a
            // text/plain UTF-8 type, an 8bit transfer header, a blank line, then the value and
            // CRLF. getBytes() uses the platform default charset, which is UTF-8 on Android.
            if (params != null && params.size() > 0) {
                StringBuilder sb = new StringBuilder();
                String name;
                String value;
                for (Object s : params.entrySet()) {
                    Map.Entry entry = (Map.Entry) s;
                    name = (String) entry.getKey();
                    value = (String) entry.getValue();
                    // 书写分割线
                    sb.append(twoHyphens + boundary + lineEnd);
                    sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(lineEnd);
                    sb.append("Content-Type: text/plain; charset=" + "UTF-8").append(lineEnd);
                    sb.append("Content-Transfer-Encoding: 8bit").append(lineEnd);
                    sb.append(lineEnd);
                    sb.append(value).append(lineEnd);
                }
                out.write(sb.toString().getBytes());
            }
            // 写上传图片的数据
            /* 文件数据 */
            StringBuilder whole_str = new StringBuilder();
            // The file part always uses field name file, filename fromAndroid.jpg and type
            // image/jpeg, whatever the actual file is.
            whole_str.append(twoHyphens + boundary + lineEnd);
            whole_str.append("Content-Disposition: form-data; name=\"" + "file" + "\"; filename=\"" + "fromAndroid.jpg" + "\"" + lineEnd);
            whole_str.append("Content-Type: image/jpeg" + lineEnd);
            whole_str.append("Content-Transfer-Encoding: binary" + lineEnd);
            whole_str.append(lineEnd);

            out.write(whole_str.toString().getBytes());

            // Only files[0] is sent; with no arguments this throws, and the catch below turns that
            // into null. The input stream is closed in finally even when a write fails.
            DataInputStream in = new DataInputStream(new FileInputStream(files[0]));
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            try {
                while ((bytes = in.read(bufferOut)) != -1) {
                    out.write(bufferOut, 0, bytes);
                }
            } finally {
                in.close();
            }

            // 写上传图片数据的结束数据
            out.write(lineEnd.getBytes());

            // 写最后一个数据
            byte[] end_data = (twoHyphens + boundary + twoHyphens + lineEnd).getBytes();
            out.write(end_data);

            out.flush();
            out.close();
            // Reading the response sends the request; a status of 400 or above makes
            // getInputStream throw an IOException, which also ends in null.
            InputStream is = httpURLConnection.getInputStream();

            return readStream(is);
        } catch (Exception e) {
        }
        // On any failure, null is what UploadCallback.onPostExecute receives, after the failure
        // toast that onPostExecute shows on the main thread.
        return null;
    }

    /**
     * 取消进度条
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The execute arguments arrive as a plain Object[], so they are copied into a File[].
     */
    @Override
    protected final Object doInBackground(Object[] files) {
        // Every execute argument must be a File, or copyOf throws ArrayStoreException before
        // uploadFile runs.
        return uploadFile(java.util.Arrays.copyOf(files, files.length, File[].class));
    }

    @Override
    protected final void onPostExecute(Object result) {
        String response = (String) result;
        if (response == null) {
            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
        }
        callback.onPostExecute(response);
        if (dismissOnFinish) {
            dismissProgress();
        }
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the main thread before doInBackground; any earlier dialog from this task is
        // dismissed first, so only one shows.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.onuploading));
    }
}
