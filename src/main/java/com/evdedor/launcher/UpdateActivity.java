package com.evdedor.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import binding.ServiceConnector;

import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import core.LauncherConfig;

import java.io.File;

import strings.StringDecoder;

import support.UpdateMessageHandler;
import support.UpdateMode;

/**
 * @brief Activity для отображения прогресса обновления
 *
 * Отображает UI с прогрессом выполнения операций,
 * привязывается к UpdateService и принимает от него сообщения
 */
public class UpdateActivity extends AppCompatActivity {
    public static final int initMarker = 0;
    public Messenger serviceMessenger; /**< Messenger для отправки сообщений UpdateService */
    public boolean bound;
    public UpdateMode updateMode = UpdateMode.i; /**< Текущий режим работы Activity */
    public File updateFile;

    /**
     * @brief Messenger для приема сообщений от UpdateService
     */
    public final Messenger incomingMessenger = new Messenger(new UpdateMessageHandler(this));

    /**
     * @brief Колбек для управления привязкой к UpdateService
     */
    public final ServiceConnector serviceConnection = new ServiceConnector(2, this);

    public long lastBackPressTime = 0;

    /**
     * @brief Обновление отображения прогресса операции
     *
     * @param hasProgress true - задать максимум и текущее значение прогресс-бара
     * @param total Общий объем работы
     * @param current Текущий прогресс
     */
    public final void updateProgress(boolean hasProgress, long total, long current) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        MaterialTextView progressTextView = findViewById(R.id.progress);
        MaterialTextView fileNameTextView = findViewById(R.id.filename);
        MaterialTextView totalSizeTextView = findViewById(R.id.size);

        // All three labels are reset on every call, whatever the value of hasProgress.
        progressTextView.setText(StringDecoder.decode(-44027900159447L));
        fileNameTextView.setText(StringDecoder.decode(-44015015257559L));
        totalSizeTextView.setText(StringDecoder.decode(-44019310224855L));

        progressBar.setIndeterminate(!hasProgress);

        if (hasProgress) {
            // The (int) cast keeps only the low 32 bits, so sizes above 2,147,483,647 do not map
            // directly onto the bar.
            progressBar.setMax((int) total);
            progressBar.setProgress((int) current);
        }
    }
    @Override
    public final void onBackPressed() {
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, StringDecoder.decode(-44693620090327L), Toast.LENGTH_LONG).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * @brief Создание Activity и инициализация UI
     *
     * @param savedInstanceState Состояние Activity при пересоздании (может быть null)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView. Requesting a window feature after content is set
        // throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update);

        // Не даём экрану погаснуть во время работы
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Passing false leaves the bar indeterminate until real totals arrive.
        updateProgress(false, 0, 0);
        MaterialTextView state = findViewById(R.id.update_state);
        state.setText(StringDecoder.decode(-44242648524247L));

        MaterialTextView textView = findViewById(R.id.ahahaha);

        textView.setText(LauncherConfig.labelText);

        String mode = getIntent().getStringExtra(StringDecoder.decode(-44040785061335L));

        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when the extra is absent.
        updateMode = UpdateMode.valueOf(mode);

        if (serviceMessenger == null) {
            Intent intent = new Intent(this, UpdateService.class);
            // BIND_AUTO_CREATE creates UpdateService if it is not running. Message 7 below carries
            // incomingMessenger as replyTo so that the service can answer.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else if (updateMode == UpdateMode.j) {
            try {
                Message message = Message.obtain(null, 7);
                message.replyTo = incomingMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @brief Уничтожение Activity и отвязка от UpdateService
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // This pairs with the bindService call in onCreate. unbindService throws
        // IllegalArgumentException if the connection is not bound.
        unbindService(serviceConnection);
    }
}
