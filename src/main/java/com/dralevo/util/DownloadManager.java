package com.dralevo.util;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralevo.log.NbbLog;
import com.dralevo.streamdownload.DownloadInterceptor;
import com.dralevo.streamdownload.DownloadService;
import com.dralevo.streamdownload.InputParameter;
import com.dralevo.streamdownload.MainThreadExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * This is a utility class for downloading files.
 */
public class DownloadManager {
    private static DownloadManager _instance;
    private final ExecutorService executorService;
    // key:download hash code, value:task Future
    private final Map<Integer, Future<?>> ongoingDownloads;
    private static final Object lock = new Object();
    public static final MainThreadExecutor UI_EXECUTOR = new MainThreadExecutor();
    private static final String TAG = "DownloadManager";
    /**
     * Applied only to the connect phase; other OkHttp timeouts keep their defaults.
     */
    private static final int DEFAULT_TIMEOUT = 15;// communication timeout in seconds

    private static final String BINARY_DOWNLOAD_POSTFIX = "-binary";

    private DownloadManager(){
        // The batch worker methods submit per-item tasks to this same pool and then block on them.
        // A cached pool adds threads as needed, so a waiting outer task does not hold up the inner
        // ones.
        executorService = Executors.newCachedThreadPool();
        // Entries are put and removed from caller threads and pool threads at the same time.
        ongoingDownloads = new ConcurrentHashMap<>();
    }

    /**
     * Return the DownloadManager instance.
     * @return DownloadManager
     */
    public static DownloadManager getInstance(){
        // The second check inside the lock keeps two threads that both saw null from creating two
        // instances. Later calls skip the lock.
        if (_instance==null){
            synchronized (lock){
                // double check
                if (_instance==null) {
                    _instance = new DownloadManager();
                }
            }
        }

        return _instance;
    }

    /**
     * Check if multiple file exists on server. The result returns in the same order as the
     * parameter.
     * @param multipleExistListener listener include total exist result and each result
     * @param inputUrls Http urls(["http://host.example/xx.xx", "http://host.example/abc.apk", ...])
     */
    public void checkMultipleFilesExistOnServer(@Nullable final MultipleExistListener multipleExistListener, String... inputUrls){
        List<String> urlList = Arrays.asList(inputUrls);
        MultipleExistListener newMultipleExistListener = new MultipleExistListener() {
            @Override
            public void onReturnExistList(@NonNull List<Boolean> existList) {
                if (multipleExistListener!=null) {
                    multipleExistListener.onReturnExistList(existList);
                }
            }

            @Override
            public void onReturnExist(int index, boolean result) {
                if (multipleExistListener!=null) {
                    multipleExistListener.onReturnExist(index, result);
                }
            }
        };

        // Returns at once. All listener callbacks run on pool threads, not on the main thread.
        executorService.submit(()->{
            checkMultipleFilesExistOnServerByWorkerThread(newMultipleExistListener, inputUrls);
        });
    }

    /**
     * Check if specific url link to a file that exist on server.
     * @param url the url link to file
     * @param existListener the listener include result
     * @return the file exists or not
     */
    public static boolean checkFileExistOnServerByWorkerThread(String url, @Nullable final ExistListener existListener){
        // A HEAD request, so only headers are fetched. A new client is built for every call.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .head()
                .build();

        // isSuccessful means a 2xx status, so redirects left unfollowed and 404 both count as
        // absent. The response is closed by try-with-resources.
        try (Response response = client.newCall(request).execute()) {
            if (existListener!=null) {
                existListener.onReturnExist(response.isSuccessful());
            }
            return response.isSuccessful();
        } catch (IOException e){
            // Network errors count as "does not exist". This method never throws IOException to
            // the caller.
            NbbLog.e("Error checking file existence", e.toString());
            if (existListener != null) {
                existListener.onReturnExist(false);
            }
        }

        return false;
    }

    /**
     * The function is no need to opened in main thread. Check if multiple files exists on server. The result
     * returns in the same order as the parameter.
     * @param multipleExistListener the listener include every file result
     * @param inputUrls the url link to file
     * @return all files exist or not
     */
    public List<Boolean> checkMultipleFilesExistOnServerByWorkerThread(@Nullable final MultipleExistListener multipleExistListener,
                                                           String... inputUrls){
        int i, size;
        final List<Future<Boolean>> futures = new ArrayList<>();
        size = inputUrls.length;

        // Each URL is checked on its own pool thread. onReturnExist(index, ...) calls can arrive
        // in any order.
        for (i=0;i<size;i++){
            final int index = i;
            Future<Boolean> future = executorService.submit(() -> {
                return DownloadManager.checkFileExistOnServerByWorkerThread(inputUrls[index], new ExistListener() {
                    @Override
                    public void onReturnExist(boolean result) {
                        if (multipleExistListener!= null){
                            multipleExistListener.onReturnExist(index, result);
                        }
                    }
                });
            });

            futures.add(future);
        }

        List<Boolean> resultList = new ArrayList<>();
        // Futures are joined in submission order, so resultList matches the order of inputUrls.
        for (Future<Boolean> boolFuture : futures){
            try {
                Boolean isSuccessful = boolFuture.get();
                if (isSuccessful==null){
                    throw new ExecutionException("isSuccessful is null",null);
                }
                resultList.add(isSuccessful);
            } catch (InterruptedException | ExecutionException e) {
                Log.e(TAG, e.getMessage(), e);
                // On an interrupt or failure, the list is padded with false to the full input
                // length before it is reported. The method then returns null, not that list.
                while (resultList.size() < futures.size()) {
                    resultList.add(false);
                }
                if (multipleExistListener!= null){
                    multipleExistListener.onReturnExistList(resultList);
                }
                return null;
            }
        }

        if (multipleExistListener!= null){
            multipleExistListener.onReturnExistList(resultList);
        }
        return resultList;
    }

    /**
     * Start multiple downloading tasks.
     * @param multipleDownloadListener the listener include every task result
     * @param inputParameters Input blocks that include the base url and the relative url. The format is:
     *                         - InputParameter(baseUrl, relativeToBase)
     *                         - example:
     *                           InputParameter("http://host.example/", "xx.xx")
     *                           InputParameter("https://files.example/", "projects/aaa.zip")
     *                           InputParameter("http://192.168.1.2/commons/", "downloads/aaa.txt")
     */
    public void downloadMultipleFiles(@Nullable final MultipleDownloadListener multipleDownloadListener,
                                      InputParameter... inputParameters){
        List<InputParameter> inputParameterList = Arrays.asList(inputParameters);
        // Uses the same XOR key as cancelDownloads(false, relativeUrls...), so the whole batch can
        // be cancelled by its URL set.
        int downloadHashCode = getDownloadHashCode(false, inputParameters);
        MultipleDownloadListener newMultipleDownloadListener = new MultipleDownloadListener() {
            @Override
            public void onCompleteFileList(@NonNull List<File> fileList) {
                // remove self when task is done
                ongoingDownloads.remove(downloadHashCode);

                // Treats a short list as a failure. onFailed also removes the batch key.
                if (fileList.size()<inputParameterList.size()){
                    this.onFailed("Received fewer results than expected");
                } else {
                    if (multipleDownloadListener!=null) {
                        multipleDownloadListener.onCompleteFileList(fileList);
                    }
                }
            }

            @Override
            public void onProgress(int index, float progress, long downloadedLengthKb, long totalLengthKb) {
                if (multipleDownloadListener!=null) {
                    multipleDownloadListener.onProgress(index, progress,
                            downloadedLengthKb, totalLengthKb);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                ongoingDownloads.remove(downloadHashCode);
                if (multipleDownloadListener!=null) {
                    multipleDownloadListener.onFailed(errMsg);
                }
            }


            @Override
            public void onCompleteBytesList(@NonNull List<byte[]> bytesList) {

            }
        };

        FutureTask<?> downloadFuture = new FutureTask<>(()->{
            downloadMultipleFilesByWorkerThread(newMultipleDownloadListener, inputParameters);
        }, null);

        // Registered before the task starts, so the listener's removal when it ends comes after.
        ongoingDownloads.put(downloadHashCode, downloadFuture);
        executorService.execute(downloadFuture);
    }

    /**
     * Initiate the file downloading process.
     * @param downloadListener the listener include how to react when download complete
     * @param inputParam Input block that include the base url and the relative url. For example:
     *                   inputParam.baseUrl: http://host.example/
     *                   inputParam.relativeUrl: xx.xx
     *                   inputParam.filePath: the file path the download is saved to
     */
    public static File downloadFileByWorkerThread(InputParameter inputParam, @Nullable final DownloadListener downloadListener){
        // The listener goes to a network interceptor as well as to the write step. Failed
        // connections are retried by OkHttp.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new DownloadInterceptor(downloadListener))
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        // Retrofit checks the base URL here, outside the try. A malformed base URL or one without
        // a trailing '/' throws straight out of this method. In a batch it surfaces as an
        // ExecutionException from the future.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(inputParam.getBaseUrl())
                .client(okHttpClient)
                .build();

        DownloadService retrofitService = retrofit.create(DownloadService.class);
        Call<ResponseBody> call = retrofitService.downloadWithDynamicUrl(inputParam.getRelativeUrl());
        File file;

        try {
            retrofit2.Response<ResponseBody> response = call.execute();
            // An empty body returns null without any listener call, and a failed write returns
            // null after writeResponseBodyToDisk reported onFailed. A batch turns that null into a
            // failure.
            if (response.body() == null){
                return null;
            } else if (!writeResponseBodyToDisk(inputParam.getDownloadFilePath(), response.body(), downloadListener)) {
                return null;
            }

            file = new File(inputParam.getDownloadFilePath());
        } catch (Exception e){
            if (downloadListener != null){
                downloadListener.onFailed(e.getMessage());
            }
            Log.e(TAG, e.getMessage(), e);
            return null;
        }

        return file;
    }

    /**
     * Start multiple downloading tasks.
     * @param multipleDownloadListener the listener include every task result
     * @param inputParameters Input blocks that include the base url and the relative url. The format is:
     *                         - InputParameter(baseUrl, relativeToBase)
     *                         - example:
     *                           InputParameter("http://host.example/", "xx.xx")
     *                           InputParameter("https://files.example/", "projects/aaa.zip")
     *                           InputParameter("http://192.168.1.2/commons/", "downloads/aaa.txt")
     */
    public List<File> downloadMultipleFilesByWorkerThread(@Nullable final MultipleDownloadListener multipleDownloadListener,
                                           InputParameter... inputParameters){
        int i, size;
        List<Integer> ongoingDownloadHashCodes = new ArrayList<>();
        final List<Future<File>> futures = new ArrayList<>();
        size = inputParameters.length;

        for (i=0;i<size;i++){
            final int index = i;
            // The per-item key uses one relative URL, so cancelDownloads(false, url) can stop this
            // item alone.
            final int downloadHashCode = getDownloadHashCode(false, inputParameters[index].getRelativeUrl());
            ongoingDownloadHashCodes.add(downloadHashCode);

            Future<File> future = executorService.submit(() -> {
                return DownloadManager.downloadFileByWorkerThread(inputParameters[index], new DownloadListener() {
                    @Override
                    public void onCompleteFile(File file) {
                        // remove self when task is done
                        ongoingDownloads.remove(downloadHashCode);
                    }

                    @Override
                    public void onCompleteBytes(byte[] fileBytes) {

                    }

                    @Override
                    public void onProgress(float progress, long downloadedLengthKb, long totalLengthKb) {
                        if (multipleDownloadListener!= null){
                            multipleDownloadListener.onProgress(index, progress, downloadedLengthKb, totalLengthKb);
                        }
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        if (multipleDownloadListener!=null) {
                            multipleDownloadListener.onFailed(errMsg);
                        }
                        ongoingDownloads.remove(downloadHashCode);
                    }
                });
            });
            // If two parameters share a relative URL, the later future replaces the earlier one
            // under that key.
            ongoingDownloads.put(downloadHashCode, future);
            futures.add(future);
        }

        List<File> resultList = new ArrayList<>();

        // The first null result, failure or interrupt ends the join. Tasks that are still running
        // are left to finish.
        for (Future<File> fileFuture : futures){
            try {
                File file = fileFuture.get();
                if (file==null){
                    throw new ExecutionException("isSuccessful is null",null);
                }
                resultList.add(file);
            } catch (InterruptedException | ExecutionException e) {
                Log.e(TAG, e.getMessage(), e);
                if (multipleDownloadListener!=null) {
                    multipleDownloadListener.onFailed(e.getMessage());
                }
                // Drops every per-item key of this batch, including ones whose tasks may still be
                // running.
                for (Integer integer:ongoingDownloadHashCodes){
                    ongoingDownloads.remove(integer);
                }
                return null;
            }
        }

        if (multipleDownloadListener!= null){
            multipleDownloadListener.onCompleteFileList(resultList);
        }

        // Per-item keys are removed here even if an item's own listener already removed them.
        // Removing a missing key has no effect.
        for (Integer integer:ongoingDownloadHashCodes){
            ongoingDownloads.remove(integer);
        }
        return resultList;
    }

    /**
     * Start multiple downloading tasks and save downloaded binary data.
     * @param multipleDownloadListener the listener include every task result
     * @param inputParameters Input blocks that include the base url and the relative url. The format is:
     *                         - InputParameter(baseUrl, relativeToBase)
     *                         - example:
     *                           InputParameter("http://host.example/", "xx.xx")
     *                           InputParameter("https://files.example/", "projects/aaa.zip")
     *                           InputParameter("http://192.168.1.2/commons/", "downloads/aaa.txt")
     */
    public void downloadMultipleFilesIntoBytes(@Nullable final MultipleDownloadListener multipleDownloadListener, InputParameter... inputParameters){
        List<InputParameter> inputParameterList = Arrays.asList(inputParameters);
        // Binary batch key: each URL gets the "-binary" suffix before XOR, matching
        // cancelDownloads(true, ...).
        int downloadHashCode = getDownloadHashCode(true, inputParameters);
        MultipleDownloadListener newMultipleDownloadListener = new MultipleDownloadListener() {
            @Override
            public void onCompleteFileList(@NonNull List<File> resultList) {

            }

            @Override
            public void onCompleteBytesList(@NonNull List<byte[]> bytesList) {
                // remove self when task is done
                ongoingDownloads.remove(downloadHashCode);

                // Treats a short list as a failure. onFailed also removes the batch key.
                if (bytesList.size()<inputParameterList.size()){
                    this.onFailed("Received fewer results than expected");
                } else {
                    if (multipleDownloadListener!=null) {
                        multipleDownloadListener.onCompleteBytesList(bytesList);
                    }
                }
            }

            @Override
            public void onProgress(int index, float progress, long downloadedLengthKb, long totalLengthKb) {
                if (multipleDownloadListener!=null) {
                    multipleDownloadListener.onProgress(index, progress,
                            downloadedLengthKb, totalLengthKb);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                ongoingDownloads.remove(downloadHashCode);
                if (multipleDownloadListener!=null) {
                    multipleDownloadListener.onFailed(errMsg);
                }
            }
        };

        FutureTask<?> downloadFuture = new FutureTask<>(()->{
            downloadMultipleFilesIntoBytesByWorkerThread(newMultipleDownloadListener, inputParameters);
        }, null);

        ongoingDownloads.put(downloadHashCode, downloadFuture);
        executorService.execute(downloadFuture);
    }

    /**
     * Initiate the file downloading process and save downloaded binary data.
     * @param downloadListener the listener include how to react when download complete
     * @param inputParam Input block that include the base url and the relative url. For example:
     *                   inputParam.baseUrl: http://host.example/
     *                   inputParam.relativeUrl: xx.xx
     */
    public static byte[] downloadFileIntoBytesByWorkerThread(InputParameter inputParam, @Nullable final DownloadListener downloadListener){
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new DownloadInterceptor(downloadListener))
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(inputParam.getBaseUrl())
                .client(okHttpClient)
                .build();

        DownloadService retrofitService = retrofit.create(DownloadService.class);
        Call<ResponseBody> call = retrofitService.downloadWithDynamicUrl(inputParam.getRelativeUrl());
        byte[] fileBytes;
        try {
            retrofit2.Response<ResponseBody> response = call.execute();

            if (response.body() == null){
                return null;
            } else {
                // An empty byte array is a valid result. Only a null return counts as failure in a
                // batch.
                fileBytes = writeResponseBodyToByteArray(response.body(), downloadListener);
            }
        } catch (Exception e){
            if (downloadListener != null){
                downloadListener.onFailed(e.getMessage());
            }
            Log.e(TAG, e.getMessage(), e);
            return null;
        }

        return fileBytes;
    }

    /**
     * Start multiple downloading tasks and save downloaded binary data.
     * @param multipleDownloadListener the listener include every task result
     * @param inputParameters Input blocks that include the base url and the relative url. The format is:
     *                         - InputParameter(baseUrl, relativeToBase)
     *                         - example:
     *                           InputParameter("http://host.example/", "xx.xx")
     *                           InputParameter("https://files.example/", "projects/aaa.zip")
     *                           InputParameter("http://192.168.1.2/commons/", "downloads/aaa.txt")
     */
    public List<byte[]> downloadMultipleFilesIntoBytesByWorkerThread(@Nullable final MultipleDownloadListener multipleDownloadListener,
                                                  InputParameter... inputParameters){
        int i, size;
        List<Integer> ongoingDownloadHashCodes = new ArrayList<>();
        final List<Future<byte[]>> futures = new ArrayList<>();
        size = inputParameters.length;

        for (i=0;i<size;i++){
            final int index = i;
            // Binary per-item key, matching cancelDownloads(true, url).
            final int downloadHashCode = getDownloadHashCode(true, inputParameters[index].getRelativeUrl());
            ongoingDownloadHashCodes.add(downloadHashCode);

            Future<byte[]> future = executorService.submit(() -> {
                return DownloadManager.downloadFileIntoBytesByWorkerThread(inputParameters[index], new DownloadListener() {
                    @Override
                    public void onCompleteFile(File file) {

                    }

                    @Override
                    public void onCompleteBytes(byte[] fileBytes) {
                        // remove self when task is done
                        ongoingDownloads.remove(downloadHashCode);
                    }

                    @Override
                    public void onProgress(float progress, long downloadedLengthKb, long totalLengthKb) {
                        if (multipleDownloadListener!= null){
                            multipleDownloadListener.onProgress(index, progress, downloadedLengthKb, totalLengthKb);
                        }
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        if (multipleDownloadListener!=null) {
                            multipleDownloadListener.onFailed(errMsg);
                        }
                        ongoingDownloads.remove(downloadHashCode);
                    }
                });
            });
            ongoingDownloads.put(downloadHashCode, future);
            futures.add(future);
        }

        List<byte[]> resultList = new ArrayList<>();
        for (Future<byte[]> bytesFuture : futures){
            try {
                byte[] fileBytes = bytesFuture.get();
                if (fileBytes==null){
                    throw new ExecutionException("bytes array is null",null);
                }
                resultList.add(fileBytes);
            } catch (InterruptedException | ExecutionException e) {
                Log.e(TAG, e.getMessage(), e);
                if (multipleDownloadListener!=null) {
                    multipleDownloadListener.onFailed(e.getMessage());
                }
                for (Integer integer : ongoingDownloadHashCodes){
                    ongoingDownloads.remove(integer);
                }
                return null;
            }
        }

        if (multipleDownloadListener!= null){
            multipleDownloadListener.onCompleteBytesList(resultList);
        }

        for (Integer integer : ongoingDownloadHashCodes){
            ongoingDownloads.remove(integer);
        }
        return resultList;
    }

    /**
     * Cancel downloading tasks by relative urls.
     * @param inputUrls relative urls you want to cancel
     */
    public void cancelDownloads(boolean isBinary, String... inputUrls){
        // Cancels every per-item task registered under each URL's key. cancel(true) interrupts the
        // running thread, which the write loops and the batch join react to.
        for (int i=0;i<inputUrls.length;i++){
            final int downloadHashCode = getDownloadHashCode(isBinary, inputUrls[i]);
            Future<?> downloadFuture = ongoingDownloads.get(downloadHashCode);
            if (downloadFuture!=null) {
                // A Future missing here was never registered or has already been removed.
                downloadFuture.cancel(true);
            }
        }

        // Also cancels the batch task that downloadMultipleFiles or downloadMultipleFilesIntoBytes
        // registered under the XOR of all URLs. The URLs may be in any order, but the set must
        // match the one passed there. With a single URL the loop above already covered this key.
        if(inputUrls.length>1){
            final int downloadHashCode = getDownloadHashCode(isBinary, inputUrls);
            Future<?> downloadFuture = ongoingDownloads.get(downloadHashCode);
            if (downloadFuture!=null) {
                downloadFuture.cancel(true);
            }
        }
    }

    /**
     * The parent directories are created before the try. A path with no parent makes
     * getParentFile() return null, and the exception escapes to the caller's catch. Returns
     * whether the whole body was written.
     */
    private static boolean writeResponseBodyToDisk(String filePath, ResponseBody body, @Nullable final DownloadListener downloadListener) {
        // Create parent directories if they don't exist
        new File(filePath).getParentFile().mkdirs();

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            File file = new File(filePath);

            inputStream = body.byteStream();
            outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[4096];
            body.contentLength();
            int read;

            // The interrupt flag is checked only after a read returns, so cancelling takes effect
            // at the next chunk, not during a blocked read.
            while ((read = inputStream.read(buffer)) != -1) {
                // Check if the thread is interrupted
                if (Thread.currentThread().isInterrupted()) {
                    // Close streams and interrupt the thread
                    inputStream.close();
                    outputStream.close();
                    throw new InterruptedException("The download thread was interrupted");
                }

                outputStream.write(buffer, 0, read);
            }

            // onCompleteFile fires only after the file is flushed and closed. Closing again in
            // finally has no further effect.
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            if (downloadListener != null){
                downloadListener.onCompleteFile(file);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            if (downloadListener != null){
                downloadListener.onFailed(e.getMessage());
            }
        } catch (InterruptedException e) {
            // Handle interruption here
            Log.e(TAG, "Download was interrupted", e);
            // Cancelled downloads are reported through onFailed with a fixed message. The partly
            // written file stays on disk.
            if (downloadListener != null) {
                downloadListener.onFailed("Download was interrupted");
            }
        } finally {
            // Close the streams in the finally block to ensure they are always closed
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing streams", e);
            }
        }
        return false;
    }

    /**
     * Same loop as the file writer, but it buffers in memory with an 8 KiB buffer, so the whole
     * body must fit in the heap.
     */
    private static byte[] writeResponseBodyToByteArray(ResponseBody body, @Nullable final DownloadListener downloadListener) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            inputStream = body.byteStream();
            byte[] buffer = new byte[8192];
            body.contentLength();
            int read;

            while ((read = inputStream.read(buffer)) != -1) {
                // Check if the thread is interrupted
                if (Thread.currentThread().isInterrupted()) {
                    // Close stream and interrupt the thread
                    inputStream.close();
                    throw new InterruptedException("The download thread was interrupted");
                }

                outputStream.write(buffer, 0, read);
            }

            inputStream.close();
            if (downloadListener != null){
                // The listener gets its own copy made by toByteArray, separate from the array
                // returned below.
                downloadListener.onCompleteBytes(outputStream.toByteArray());
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            if (downloadListener != null){
                downloadListener.onFailed(e.getMessage());
            }
            return null;
        } catch (InterruptedException e) {
            // Handle interruption here
            Log.e(TAG, "Download was interrupted", e);
            if (downloadListener != null) {
                downloadListener.onFailed("Download was interrupted");
            }
            return null;
        } finally  {
            // Close the stream in the finally block to ensure it is always closed
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing streams", e);
            }
        }

        // A failure or interrupt returned null above, so only a whole body is returned.
        return outputStream.toByteArray();
    }

    /**
     * Only relative URLs go into the key. Two parameters with different base URLs but the same
     * relative URL produce the same key.
     */
    private int getDownloadHashCode(boolean isBinary, InputParameter... inputParameters){
        List<String> relativeUrlList = new LinkedList<>();

        for (InputParameter inputParameter : inputParameters){
            relativeUrlList.add(inputParameter.getRelativeUrl());
        }

        return getDownloadHashCode(isBinary, relativeUrlList.toArray(new String[]{}));
    }

    /**
     * Builds a key by XOR-ing the String hash codes of the URLs, so the key does not depend on URL
     * order: ["a","b"] and ["b","a"] give the same key. A URL listed twice cancels itself out, so
     * ["a","a"] yields 0, the same key as an empty list. With one URL the key is just that URL's
     * hash, which is also the per-item key.
     */
    private int getDownloadHashCode(boolean isBinary, String... inputUrls){
        int downloadHashCode = 0;

        // Binary keys hash url + "-binary", so a byte download and a file download of the same
        // relative URL get different keys and can be cancelled separately.
        if (isBinary){
            for (String url:inputUrls){
                downloadHashCode ^= (url+BINARY_DOWNLOAD_POSTFIX).hashCode();
            }
        } else {
            for (String url:inputUrls){
                downloadHashCode ^= (url).hashCode();
            }
        }

        return downloadHashCode;
    }
}
