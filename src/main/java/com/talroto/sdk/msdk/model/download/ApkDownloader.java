/*
 * Downloads an APK through the system DownloadManager and reports the outcome to one listener.
 * download derives a file name from the URL and rejects an empty URL or unmounted storage. If the
 * file already exists in the download folder, it opens the installer directly; otherwise
 * DownloadTask enqueues the request on a new thread and records the task id. The receiver
 * registered in the constructor handles every download-complete broadcast, skips ids this instance
 * did not enqueue, and queries the status to report success or error code 3. If enqueuing fails,
 * the URL is opened with an ACTION_VIEW intent instead.
 */
package com.talroto.sdk.msdk.model.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talroto.sdk.msdk.utils.LogUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Apk文件下载管理:下载、安装、通知
 *
 */
@SuppressWarnings("deprecation")
public class ApkDownloader {


    /**
     * 下载事件的监听，可能是下载完成，也可能是下载失败
     */
    private ApkDownloadListener listener;

    // Written on the download threads, read by the receiver on the main thread.
    private Map<Long,DownloadFileBean> taskMap=new ConcurrentHashMap<Long, DownloadFileBean>();

    /**
     * Maps each file name to its download task id, filled at the same moment as taskMap.
     */
    private Map<String,Long> fileIDMap=new ConcurrentHashMap<String, Long>();

    /**
     * 下载监听
     */
    public static interface ApkDownloadListener{

        /**下载apk文件完成
         */
        void onComplete(DownloadFileBean file);

        /**下载失败处理
         * code=0：文件已下载
         * code=1：内存卡为空
         * code=2: URL地址为空
         * code=3: 下载失败
         * */
        void onError(int code,String fileName,String msg);
    }

    /**
     * 初始化广播接收者监听系统下载广播
     */
    private BroadcastReceiver downloadReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Queries through the stored application context rather than the context passed to
            // onReceive.
            DownloadManager dm=(DownloadManager)ApkDownloader.this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query=new DownloadManager.Query();
            Long taskId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0);
            // The broadcast arrives for every system download, so ids this instance never enqueued
            // are dropped here.
            if(taskMap.get(taskId)==null){
                LogUtil.w("This ApkDownloadManager instance has no exist the download task："+taskId);
                return;
            }
            query.setFilterById(taskId);
            Cursor cursor=dm.query(query);
            // An id that DownloadManager no longer knows gives an empty cursor, and then no
            // listener call is made.
            if(cursor.moveToFirst()){
                String filePath=cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                // Any status other than successful is reported as error code 3. A successful row
                // with a null local file name reports nothing.
                if(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))!=DownloadManager.STATUS_SUCCESSFUL){
                    notifyError(3,taskMap.get(taskId).getFileName(),"下载失败！");
                }else if(filePath!=null){
                    LogUtil.w("下载完成，收到广播，filePath："+filePath);
                    notifyCompleted(taskMap.get(taskId));
                }
            }
            cursor.close();
        }
    };

    /**
     * 初始化该ApkDownloadManager
     * @param context 上下文
     */
    public ApkDownloader(Context context){
        this.context=context.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();/*注册广播*/
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Each ApkDownloader registers its own receiver, so separate instances all receive each
        // completion broadcast but act only on ids in their own taskMap.
        this.context.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * 获取下载安装包的储存路径
     * @return
     */
    public static String getDownloadDir() {
        // Returns null when external storage is not mounted, which download reports as error code
        // 1.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/");
            try{
                if (!rootDir.exists() || rootDir.isDirectory()) {
                    rootDir.mkdirs();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return rootDir.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * 下载时有异常，通知调用方
     * @param code
     */
    private void notifyError(int code,String fileName,String msg){
        if(listener!=null){
            listener.onError(code,fileName,msg);
        }else{
            LogUtil.w("ApkDownloadListener is null!");
        }

    }

    /**
     * 安装竣工的apk文件
     * @param context
     * @param file
     */
    public static void install(Context context, File file) {
              Intent intent = new Intent();
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.setAction(Intent.ACTION_VIEW);
              intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
              context.startActivity(intent);
    }


    /**
     * 文件下载成功时，通知调用方
     */
    private void notifyCompleted(final DownloadFileBean file) {
        if(listener!=null){
                listener.onComplete(file);
        }else{
            LogUtil.w("ApkDownloadListener is null!");
        }
    }


    public static String getFileName(String url){
        // For example, "a/b/game.apk?v=2" is cut after ".apk" and keeps "game.apk". A URL without
        // ".apk" gets the current time in milliseconds plus ".apk".
        int index=url.lastIndexOf(".apk");
        if(index==-1){
            return System.currentTimeMillis()+".apk";
        }else{
            String temp=url.substring(0,index+4);
            return temp.substring(temp.lastIndexOf("/")+1,temp.length());
        }
    }

    /**
     * 本应用的context上下文
     */
    private Context context;

    private void startDownload(DownloadFileBean file){
        // Below API level GINGERBREAD, where DownloadManager does not exist, the URL is handed to
        // a viewer instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
            try{
                // Exceptions while setting up the task or starting its thread fall back to opening
                // the URL. Failures inside the worker thread are handled there.
                new DownloadTask().enqueue(file);
            }catch (Exception e){
                e.printStackTrace();
                Uri uri = Uri.parse(file.getDownloadUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }else{
            Uri uri = Uri.parse(file.getDownloadUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * 设置Apk文件下载的监听事件
     * @param listener
     */
    public void setListener(ApkDownloadListener listener){
        this.listener=listener;
    }


    /***
     * 此处使用系统DownloadManager实现下载功能
     *
     * @param downloadUrl apk文件下载地址
     */
    @SuppressLint("NewApi") public void download(String downloadUrl) {

        // A null or empty URL reports code 2 with an empty file name and starts nothing.
        if(downloadUrl==null||"".equals(downloadUrl)){
            notifyError(2,"","下载的URL为空！");
            return;
        }

        String apkFileName = getFileName(downloadUrl);

        if(getDownloadDir()==null){
            notifyError(1,apkFileName,"下载失败，请插入SD卡！");
            return;
        }

        String path=getDownloadDir() + "/" + apkFileName;

        DownloadFileBean downloadFile=new DownloadFileBean();
        downloadFile.setFileName(apkFileName);
        downloadFile.setDownloadUrl(downloadUrl);
        downloadFile.setFileLocalPath(path);

        File file=new File(path);
        // An existing file is reported as code 0 with its full path in the fileName argument, then
        // installed directly without a new download.
        if(file.exists()){
            notifyError(0,path,"文件已下载！无需重复下载！");
            install(context, file);
            return;
        }

        startDownload(downloadFile);
    }


    /**
     * 下载任务内部类
     */
    class DownloadTask{
        DownloadManager downloadManager;
        DownloadTask(){
            downloadManager=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        @SuppressLint("NewApi") @SuppressWarnings("deprecation")
        private void enqueue(final DownloadFileBean fileBean) {
            // The toast is shown on the calling thread before the worker starts, so enqueue needs
            // a thread with a Looper.
            Toast.makeText(context, "开始下载！", Toast.LENGTH_SHORT).show();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    String downloadUrl=fileBean.getDownloadUrl();
                    Uri uri = Uri.parse(downloadUrl);
                    Request request = new Request(uri);
                    request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);//设定允许使用的网络类型
                    request.setAllowedOverRoaming(false);// 不允许用redirects or downloads in the presence of a roaming network.
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    // The MIME type comes from the URL's extension, and an unrecognized extension
                    // yields null.
                    String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
                    request.setMimeType(mimeString);
                    request.setShowRunningNotification(true);
                    request.setVisibleInDownloadsUi(true);
                    // The system writes the file into the public Downloads folder under the
                    // derived file name.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileBean.getFileName());
                    LogUtil.w("start download fileName:"+fileBean.getFileName());
                    request.setTitle(fileBean.getFileName());
                    try{
                        long downloadId = downloadManager.enqueue(request);
                        LogUtil.w(fileBean.getFileName()+"对应创建的下载任务id为："+downloadId);
                        // Recording the id here is what lets the receiver accept this task's
                        // completion broadcast.
                        taskMap.put(downloadId, fileBean);
                        fileIDMap.put(fileBean.getFileName(),downloadId);
                    }catch(Exception e){
                        e.printStackTrace();
                        System.out.println("-----enqueue Exception----");
                        // If DownloadManager rejects the request, the URL is opened with
                        // ACTION_VIEW from the worker thread.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
            }).start();

        }
    }
}
