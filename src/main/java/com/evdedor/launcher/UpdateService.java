package com.evdedor.launcher;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import callbacks.DownloadListener;

import core.FileEntry;
import core.LauncherConfig;
import core.TextureFormat;

import download.DownloadProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Ref;

import messaging.IncomingHandler;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

import support.RequestCallback;
import support.UpdateState;
import support.UpdateType;

/**
 * @brief Сервис для обновления файлов игры
 *
 * Основное предназначение: расчет отличий между локальными файлами и удаленной версией
 * Загружает файлы через OkHttp
 */
public class UpdateService extends Service {
    public Messenger messenger; /**< Messenger для взаимодействия с клиентами */

    public Messenger clientMessenger; /**< Messenger для отправки сообщений клиентам */

    public UpdateState state = UpdateState.IDLE; /**< Текущее состояние обновления */
    public String latestVersion; /**< Версия для сравнения с установленной */
    public IncomingHandler handler; /**< Обработчик сообщений в фоновом потоке */
    public UpdateType updateType = UpdateType.DEFAULT;  /**< Тип обновления */
    public String downloadUrl = StringDecoder.decode(-42936978466263L); /**< URL для загрузки */
    public boolean started = false; /**< Флаг запуска загрузки */
    public ArrayList<FileEntry> filesToDownload = new ArrayList<>(); /**< Список файлов для загрузки */
    public long totalBytes = 0; /**< Общий размер файлов для загрузки */
    public int downloadCount; /**< Сколько файлов из filesToDownload уже загружено */
    public OkHttpClient downloader; /**< Клиент для загрузки файлов */

    static {
        StringDecoder.decode(-38362838296023L);
        StringDecoder.decode(-38474507445719L);
    }

    @Override
    public final void onCreate() {

        // The handler below is tied to this background-priority thread's looper, so incoming
        // messages are processed off the main thread.
        HandlerThread thread = new HandlerThread(StringDecoder.decode(-42924093564375L), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Настройка загрузчика: read and connect timeouts of 30 000 ms (30 × 1000).
        downloader = new OkHttpClient.Builder()
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .build();

        handler = new IncomingHandler(this, thread.getLooper());
        messenger = new Messenger(handler);

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The restart may
        // deliver a null intent, which this method ignores.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        // Ends the background thread that onCreate started.
        handler.getLooper().quitSafely();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // onCreate runs before onBind, so the null branch is reached only if messenger was never
        // assigned.
        if (messenger != null) {
            return messenger.getBinder();
        }
        return null;
    }

    @Override
    public final void onRebind(Intent intent) {
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    /**
     * @brief Устанавливает текущее состояние обновления и уведомляет клиента
     *
     * @param state Новое состояние обновления
     */
    public final void setState(UpdateState state) {
        // An enum name is never empty, so only the change check filters. Setting the same state
        // twice sends nothing. Without clientMessenger the state still changes, but no message is
        // sent.
        if (!state.name().isEmpty() && this.state != state) {
            this.state = state;
            // Update client
            Message msg = Message.obtain(handler, 4);
            Bundle data = msg.getData();
            data.putString(StringDecoder.decode(-40248328938967L), this.state.name());
            msg.replyTo = messenger;
            if (clientMessenger != null) {
                try {
                    clientMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @brief Проверяет необходимость обновления
     *
     * * Если обновление требуется - запускает загрузку
     * * Если нет - сообщает клиенту путь к файлу
     */
    public final void checkForUpdate() {
        // When no update is needed, message 2 reports true and the file's absolute path. The
        // second setState(IDLE) is a no-op, since the state is already IDLE.
        if (!isUpdateAvailable()) {
            setState(UpdateState.IDLE);
            File file = new File(LauncherConfig.gameDir, StringDecoder.decode(-39943386260951L));
            Message msg = Message.obtain(handler, 2);
            msg.getData().putBoolean(StringDecoder.decode(-39724342928855L), true);
            msg.getData().putString(StringDecoder.decode(-39754407699927L), file.getAbsolutePath());
            msg.replyTo = messenger;
            if (clientMessenger != null) {
                try {
                    clientMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            setState(UpdateState.IDLE);
        } else {
            setState(UpdateState.DOWNLOADING);
            startDownloader();
        }
    }

    /**
     * @brief Асинхронно выполняет HTTP-запрос к LauncherConfig.requestUrl
     *
     * Ответ обрабатывается в RequestCallback
     */
    public final void executeRequest() {
        Log.d(StringDecoder.decode(-43860396434903L), StringDecoder.decode(-43937705846231L));
        setState(UpdateState.FETCHING);

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(LauncherConfig.requestUrl).build();
        okHttpClient.newCall(request).enqueue(new RequestCallback(this));
    }

    /**
     * @brief Определяет необходимость обновления по версии
     *
     * Сравнивает версию установленного пакета с ожидаемой версией
     *
     * @return true - требуется обновление, false - обновление не требуется
     */
    public final boolean isUpdateAvailable() {
        Log.i(StringDecoder.decode(-43946295780823L), StringDecoder.decode(-43748727285207L));
        PackageInfo pinfo = null;
        PackageManager pm = this.getPackageManager();
        try {
            // A missing package returns true, meaning update needed. A null PackageManager leaves
            // localVersion null, which also returns true. A null latestVersion with a non-null
            // local version is unequal, so the result is true.
            if (pm != null)
                pinfo = pm.getPackageInfo(StringDecoder.decode(-43813151794647L), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        String localVersion = pinfo != null ? pinfo.versionName : null;

        Log.d(StringDecoder.decode(-40029285606871L),StringDecoder.decode(-43649943037399L) + localVersion + StringDecoder.decode(-43555453756887L) + latestVersion);

        return (localVersion == null || !localVersion.equals(latestVersion));
    }

    /**
     * @brief Запускает загрузку файлов filesToDownload с downloadUrl в каталог игры
     */
    public final void startDownloader() {
        final Ref.LongRef startTime = new Ref.LongRef();

        // The start timestamp is stored in startTime, which is handed to DownloadProgressListener.
        startTime.element = System.currentTimeMillis();

        started = true;

        String url = this.downloadUrl;
        String dirPath = LauncherConfig.gameDir.toString();
        String fileName = StringDecoder.decode(-39788767438295L);
        // Each file is fetched from url + its name into dirPath/fileName/its name, one after another.
        new DownloadListener(17, this).start(url, new File(dirPath, fileName), new DownloadProgressListener(this, startTime));
    }

    /**
     * @brief Составляет список файлов для загрузки по двум JSON-спискам
     * и подсчитывает их общий размер.
     */
    public final void queueFiles(String serverFilesPath, String liteFilesPath) throws  IOException, JSONException {
        // Files to download
        Log.d(StringDecoder.decode(-39638443582935L), StringDecoder.decode(-39715752994263L));
        // The list, its total and the count of files done restart on each call.
        totalBytes = 0;
        filesToDownload.clear();
        downloadCount = 0;
        File dirs = new File(LauncherConfig.gameDir, StringDecoder.decode(-40579041420759L));
        JSONObject serverFiles = new JSONObject(LauncherConfig.readText(serverFilesPath));
        ArrayList<FileEntry> files = FileEntry.parseList(serverFiles);
        JSONObject liteFiles = new JSONObject(LauncherConfig.readText(liteFilesPath));
        // Lite entries are appended after the server entries. A name present in both lists is
        // checked twice and can be added and counted twice.
        files.addAll(FileEntry.parseList(liteFiles));
        for (FileEntry f : files) {
            File file = new File(dirs, f.name);
            // Entries whose canonical path lies outside dirs, such as names containing "..", are
            // skipped.
            if (!isWithinDirectory(dirs, file)) continue;
            boolean loadedPreviously = getSharedPreferences(StringDecoder.decode(-40621991093719L), MODE_PRIVATE)
                    .getBoolean(StringDecoder.decode(-40424422598103L), false);
            // Without the flag, a file is queued when it is missing or its length differs from
            // f.size. With the flag, only missing files are queued. For example, f.size 100 with a
            // 90-byte file is queued without the flag and skipped with it.
            if ((!loadedPreviously && !(file.exists() && file.length() == f.size)) || (loadedPreviously && !file.exists())) {
                // Entries of the first type always pass. Each of the next three types passes only
                // when textureFormat is ALTERNATIVE, PREFERRED or DEFAULT respectively. Any other
                // type passes.
                if (!f.type.equals(StringDecoder.decode(-40445897434583L)) &&
                        ((f.type.equals(StringDecoder.decode(-40497437042135L)) && LauncherConfig.textureFormat != TextureFormat.ALTERNATIVE) ||
                        (f.type.equals(StringDecoder.decode(-40480257172951L)) && LauncherConfig.textureFormat != TextureFormat.PREFERRED) ||
                        (f.type.equals(StringDecoder.decode(-40531796780503L)) && LauncherConfig.textureFormat != TextureFormat.DEFAULT))) continue;
                System.out.println(StringDecoder.decode(-40514616911319L) + f.name + StringDecoder.decode(-40398652794327L) + f.size + StringDecoder.decode(-40381472925143L));
                System.out.println(StringDecoder.decode(-40153839658455L) + file.getAbsolutePath() + StringDecoder.decode(-40183904429527L) + (file.exists() ? file.length() : StringDecoder.decode(-40166724560343L)) + StringDecoder.decode(-40201084298711L));
                filesToDownload.add(f);
                totalBytes += f.size;

            }
        }
    }

    /**
     * Checks containment on canonical paths, so ".." segments and symlinks are resolved first. An
     * IOException from getCanonicalPath propagates out of queueFiles.
     */
    private static boolean isWithinDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/g/files2" from matching the base
        // "/g/files". The base directory itself does not count as inside.
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
}
