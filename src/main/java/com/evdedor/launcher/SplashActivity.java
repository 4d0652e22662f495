package com.evdedor.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import binding.ServiceConnector;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import core.LauncherConfig;
import core.PackageCheck;
import core.TextureFormat;

import java.io.File;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import messaging.IncomingHandler;

import strings.StringDecoder;

import support.FileSetChoiceListener;
import support.SplashTask;

/**
 * @brief Стартовая Activity приложения с GLSurfaceView.
 * Проверяет разрешения и хранилище, при необходимости показывает диалог выбора
 * набора файлов (lite или full) и определяет формат текстур по расширениям OpenGL ES.
 */
public class SplashActivity extends AppCompatActivity implements GLSurfaceView.Renderer {
    /**
     * @brief Разрешения, запрашиваемые при запуске.
     */
    public static final String[] requiredPermissions = {
            StringDecoder.decode(-57355183678935L),
            StringDecoder.decode(-57256399431127L),
            StringDecoder.decode(-58244241909207L)
    };
    /**
     * @brief Поверхность OpenGL ES, через которую определяются возможности GPU.
     */
    public GLSurfaceView surfaceView;

    /**
     * @brief Мессенджер поверх messageHandler.
     */
    public Messenger messenger;

    /**
     * @brief Обработчик входящих сообщений.
     */
    public IncomingHandler messageHandler;

    public Messenger replyMessenger;

    public final ServiceConnector serviceConnection = new ServiceConnector(1, this);

    /**
     * @brief Время последнего нажатия кнопки "Назад".
     */
    public long lastBackPressTime = 0;

    /**
     * @brief Переходит на MainActivity, если эта Activity ещё не завершается.
     */
    public static void startMainActivity(SplashActivity activity) {
        // Once this activity is finishing, for example after a second Back press, no MainActivity
        // is started. This prevents a late SplashTask from opening the launcher again.
        if (!activity.isFinishing()) {
            try {
                Intent intent = new Intent(activity, MainActivity.class);
                // This key and value must match the check at the top of MainActivity.onCreate, or
                // MainActivity closes itself at once.
                intent.putExtra(StringDecoder.decode(-60164092290519L), StringDecoder.decode(-59979408696791L));
                activity.startActivity(intent);

                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @brief Проверяет хранилище и продолжает запуск.
     * Если сохранённые настройки не совпадают с ожидаемыми значениями, показывает
     * диалог выбора набора файлов, иначе продолжает запуск с задержкой.
     */
    public final void checkStorageAndStart() {
        // The return values are discarded, so these calls matter only for their side effects, such
        // as getExternalFilesDir creating its directory.
        getExternalFilesDir(StringDecoder.decode(-59476897523159L));
        getObbDir();
        getExternalMediaDirs();

        // When storage is not ready, only a toast is shown. There is no navigation, so the user
        // stays on this screen.
        if (!LauncherConfig.isStorageReady(this)) {
            Toast.makeText(this, StringDecoder.decode(-60361660786135L), Toast.LENGTH_LONG).show();
            return;
        }


        SharedPreferences prefs = this.getSharedPreferences(StringDecoder.decode(-60464740001239L), Context.MODE_PRIVATE);
        // The file-set dialog is skipped if either preference file already holds the expected
        // value. In that case SplashTask 0 runs after a 2500 ms delay on the calling thread's
        // looper.
        if (prefs.getString(StringDecoder.decode(-60198452028887L), StringDecoder.decode(-60297236276695L))
                .equals(StringDecoder.decode(-60267171505623L))) {
            new Handler().postDelayed(new SplashTask(this, 0), 2500);
        } else {
            SharedPreferences prefs2 = this.getSharedPreferences(StringDecoder.decode(-60323006080471L), Context.MODE_PRIVATE);

            if (prefs2.getString(StringDecoder.decode(-60125437584855L), StringDecoder.decode(-60138322486743L))
                    .equals(StringDecoder.decode(-60194157061591L))) {
                new Handler().postDelayed(new SplashTask(this, 0), 2500);
                return;
            }

            View view = this.getLayoutInflater().inflate(R.layout.layout_files_selection, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(view);

            AlertDialog dialog = dialogBuilder.create();

            MaterialButton liteButton = view.findViewById(R.id.lite_button);
            MaterialButton fullButton = view.findViewById(R.id.full_button);

            // The integer passed to FileSetChoiceListener tells the choices apart: 0 for lite, 1
            // for full. Both listeners receive the same dialog.
            liteButton.setOnClickListener(new FileSetChoiceListener(this, dialog, 0));
            fullButton.setOnClickListener(new FileSetChoiceListener(this, dialog, 1));

            dialog.show();
        }
    }

    /**
     * @brief Переопределение стандартного обработчика кнопки "назад" на паттерн двойного нажатия
     *
     * Первое нажатие показывает Toast с предупреждением.
     * Если второе нажатие идет в течение 2 секунд - закрывает Activity
     */
    @Override
    public final void onBackPressed() {
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, StringDecoder.decode(-61147639801303L), Toast.LENGTH_LONG).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * @brief Инициализация при создании Activity
     *
     * Настраивает:
     * - Обработчик сообщений и мессенджер
     * - Поверхность OpenGL ES
     * - Запрос разрешений либо проверку хранилища
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This permits every operation on the main thread, so disk and network work started from
        // here does not trigger StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        if (!PackageCheck.isOwnPackage(this, getPackageName())) {
            Log.e(StringDecoder.decode(-63329483187671L), StringDecoder.decode(-59820494906839L));
            finish();
            return;
        }

        Log.i(StringDecoder.decode(-59893509350871L), StringDecoder.decode(-59683055953367L));

        setContentView(R.layout.activity_splash);

        MaterialTextView textView = findViewById(R.id.ahahaha);

        textView.setText(LauncherConfig.labelText);

        messageHandler = new IncomingHandler(this, 0);
        messenger = new Messenger(messageHandler);

        // Удаляем старый файл и выполняем команду с его путём
        File file = new File(LauncherConfig.gameDir, StringDecoder.decode(-38122320127447L));
        // The earlier file is deleted first, so the command runs without a previous copy. The
        // command string is the decoded prefix followed by the file's path. An IOException from
        // exec is only logged, and startup continues.
        if (file.exists()) {
            file.delete();
        }
        try {
            Runtime.getRuntime().exec(StringDecoder.decode(-38182449669591L) + file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        surfaceView = findViewById(R.id.surface);
        // setRenderer starts a separate GL thread. onSurfaceCreated is called on that thread, not
        // on the UI thread.
        surfaceView.setRenderer(this);

        // On the first permission not reported as 0 (granted), the whole array is requested under
        // code 1337. checkStorageAndStart then runs from onRequestPermissionsResult instead of
        // here.
        for (String perm : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, requiredPermissions, 1337);
                return;
            }
        }

        checkStorageAndStart();
    }

    /**
     * @brief Обработчик результатов запроса разрешений
     *
     * Уведомляет пользователя, если какое-либо разрешение не получено.
     * Вызывает повторную проверку хранилища в любом случае.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // At most one toast is shown, however many permissions were denied, and the storage check
        // runs either way. An empty grantResults, which happens when the request is cancelled,
        // shows no toast.
        if (requestCode == 1337) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, StringDecoder.decode(-59524142163415L), Toast.LENGTH_LONG).show();
                    break;
                }
            }
            checkStorageAndStart();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * @brief Реализация Renderer
     *
     * Логирует GPU и расширения OpenGL ES,
     * выбирает формат текстур по списку расширений
     * и передаёт дальнейшую работу в UI-поток.
     */
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String renderer = gl.glGetString(GL10.GL_RENDERER);
        Log.i(StringDecoder.decode(-59992293598679L), StringDecoder.decode(-60898531698135L) + renderer);

        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        Log.i(StringDecoder.decode(-60980136076759L), StringDecoder.decode(-60993020978647L) + extensions);

        // The first match wins. The PREFERRED extension is checked before the three ALTERNATIVE
        // ones, and DEFAULT applies when none is present. queueFiles reads textureFormat to choose
        // which texture files to fetch.
        if (extensions.contains(StringDecoder.decode(-60791157515735L))) {
            LauncherConfig.textureFormat = TextureFormat.PREFERRED;
        } else if (extensions.contains(StringDecoder.decode(-60658013529559L))
                || extensions.contains(StringDecoder.decode(-60520574576087L))
                || extensions.contains(StringDecoder.decode(-61482647250391L))) {
            LauncherConfig.textureFormat = TextureFormat.ALTERNATIVE;
        } else {
            LauncherConfig.textureFormat = TextureFormat.DEFAULT;
        }

        Log.i(StringDecoder.decode(-61353798231511L), StringDecoder.decode(-61418222740951L) + LauncherConfig.textureFormat.name());

        // A GL error is only logged. It does not change the format already chosen.
        int error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
            Log.e(StringDecoder.decode(-61173409605079L), StringDecoder.decode(-61237834114519L) + error);
        }

        // This method runs on the GL thread, so any work that touches views is posted to the UI
        // thread.
        runOnUiThread(new SplashTask(this, 1));
    }

    /**
     * @brief Отрисовка кадра
     *
     * Не требует реализации
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
    }

    /**
     * @brief Обработчик изменения размера поверхности
     *
     * Не требует реализации
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
    }
}
