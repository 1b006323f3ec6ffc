/*
 * Builds GET requests to the upgrade server and streams component downloads to disk. Both public
 * download methods wrap one private loop and supply a DownloadProgress that decides cancellation
 * and where progress goes. downloadApp reads a shared cancel list, updates a dialog and returns a
 * boolean. downloadAppForStandalone defers to an IGnDownloadListener and lets exceptions
 * propagate. On failure or cancel, the loop closes the output stream and deletes the partial file
 * before rethrowing.
 */
package com.obtatec.gsp.util;

import android.app.Activity;
import android.content.Context;

import com.obtatec.gsp.GnException;
import com.obtatec.gsp.dialog.GnDownloadDialog;
import com.obtatec.gsp.service.account.sdk.listener.IGnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 与升级服务器通讯，下载应用
 */
public class GnHttpRequester {
    private static final String UPGRADE_SERVER = "http://upgrade.example/";

    /**
     * GET http://upgrade.example/&lt;taskTag&gt;?&lt;其它参数&gt;。参数值为null的不发送，其余做URL编码。
     * 
     * @return content为返回的内容，没有新版本时为""
     * @throws Exception
     *             连接失败或状态码不是200
     */
    public GnHttpRespons sendGet(Context context, Map<String, String> params) throws Exception {
        // taskTag becomes the path and is appended without URL encoding; a missing taskTag appends
        // the text null.
        StringBuilder url = new StringBuilder(UPGRADE_SERVER).append(params.get("taskTag"));
        String separator = "?";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Parameters follow the map's iteration order. For example, {taskTag=check, q=a b,
            // v=null} yields check?q=a+b, since URLEncoder encodes a space as +.
            if ("taskTag".equals(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            separator = "&";
        }
        GnHttpRespons gnHttpRespons = new GnHttpRespons();
        gnHttpRespons.content = GnJsonUtil.getResponseForGet(url.toString());
        // A null body from GnJsonUtil is the only failure checked here; the exception message
        // includes the full URL.
        if (gnHttpRespons.content == null) {
            throw new Exception("请求失败：" + url);
        }
        return gnHttpRespons;
    }

    /**
     * 下载第num个组件到savePath，在对话框上显示进度。listenCancelList不为空时表示用户取消了下载。
     * 
     * @return true 下载成功，false 下载失败或取消（已删除savePath）
     */
    public static boolean downloadApp(final Activity activity, String url, FileOutputStream fos, File savePath,
            final String name, final GnDownloadDialog gnDownloadDialog, final List<Integer> listenCancelList,
            final int num) {
        try {
            download(url, fos, savePath, new DownloadProgress() {
                @Override
                public boolean isCancel() {
                    return listenCancelList.size() > 0;
                }

                @Override
                public void onProgress(int percent) {
                    // Called on the download thread once per percentage change, with text showing
                    // num and the percent.
                    GnDownloadDialog.updateDialog(activity, gnDownloadDialog, name, percent, 100,
                            "正在下载第" + num + "个组件：" + percent + "%", false);
                }
            });
            return true;
        } catch (Exception e) {
            GnCommonUtil.printStackTrace(e);
            // A user cancel also lands here, but then the failure message is skipped, so a cancel
            // is not shown as an error.
            if (listenCancelList.size() == 0) {
                GnDownloadDialog.updateDialog(activity, gnDownloadDialog, name, 0, 0, "下载失败，请重新下载", true);
            }
            return false;
        }
    }

    /**
     * 独立版下载：下载到savePath，进度通过listener.onProgress(0..100)在下载线程返回。
     * 
     * @throws Exception
     *             下载失败或listener已取消（已删除savePath）
     */
    public static void downloadAppForStandalone(Activity activity, String url, FileOutputStream fos, File savePath,
            final IGnDownloadListener listener) throws Exception {
        // Cancellation and progress go straight to the listener. Unlike downloadApp, nothing is
        // caught here, so failures reach the caller.
        download(url, fos, savePath, new DownloadProgress() {
            @Override
            public boolean isCancel() {
                return listener.isCancel();
            }

            @Override
            public void onProgress(int percent) {
                listener.onProgress(percent);
            }
        });
    }

    /**
     * 下载进度
     */
    private interface DownloadProgress {
        boolean isCancel();

        void onProgress(int percent);
    }

    /**
     * GET url，把内容写入fos，每次百分比变化时回调progress，最后关闭fos。失败或取消时删除savePath并抛出异常。
     */
    private static void download(String url, FileOutputStream fos, File savePath, DownloadProgress progress)
            throws Exception {
        InputStream is = null;
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            // Any status other than 200, or a missing entity, counts as failure and reaches the
            // catch below, which deletes savePath.
            if (statusCode != HttpStatus.SC_OK || entity == null) {
                throw new Exception("下载失败，状态码：" + statusCode + "，地址：" + url);
            }
            // getContentLength is negative when the length is unknown; percent then stays 0 until
            // the final 100 call.
            long total = entity.getContentLength();
            long current = 0;
            int lastPercent = -1;
            is = entity.getContent();
            byte[] buffer = new byte[4 * 1024];
            int count;
            while ((count = is.read(buffer)) > 0) {
                // Cancellation is seen only between chunks, before the write. A cancel that comes
                // after the last read does not stop the download.
                if (progress.isCancel()) {
                    throw new GnException("下载已取消");
                }
                fos.write(buffer, 0, count);
                current += count;
                // Example: with total 10000, reads of 4096, 4096 and 1808 bytes give 40, 81 and
                // 100. Each is reported once, because it differs from lastPercent.
                int percent = total > 0 ? (int) (current * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress.onProgress(percent);
                }
            }
            fos.flush();
            // Guarantees a final 100 when the length was unknown or the body was empty; skipped if
            // the loop already reported 100.
            if (lastPercent != 100) {
                progress.onProgress(100);
            }
        } catch (Exception e) {
            // fos is closed before the delete so the file is no longer held open. The finally
            // block closes it again, which is a no-op for FileOutputStream.
            GnUtils.closeIOStream(fos);
            savePath.delete();
            throw e;
        } finally {
            GnUtils.closeIOStream(is, fos);
        }
    }
}
