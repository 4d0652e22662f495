package com.evdedor.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.evdedor.game.R;

import core.LauncherConfig;
import core.PackageCheck;

import java.util.Objects;

import strings.StringDecoder;

import support.NavButtonListener;

/**
 * @brief Класс MainActivity — главная Activity лаунчера
 *
 * @details MainActivity управляет:
 * - Навигацией между фрагментами
 * - Нижней панелью навигации
 * - Обработкой кнопки "Назад"
 */
public class MainActivity extends AppCompatActivity {

    public static final int exitCode = 0;

    /**
     * @brief Время последнего нажатия кнопки "Назад"
     *
     * Используется для реализации паттерна двойного нажатия для выхода:
     * - Первое нажатие показывает Toast
     * - Второе нажатие в течение 2 секунд закрывает приложение
     */
    public long lastBackPressTime = 0;

    static {
        // The results of these calls are discarded. The calls run once, when the class is first
        // loaded.
        StringDecoder.decode(-61727460386263L);
        StringDecoder.decode(-61624381171159L);
        Objects.toString(Environment.getExternalStorageDirectory());
        StringDecoder.decode(-61701690582487L);
    }

    /**
     * @brief Переопределение стандартного поведения кнопки "Назад"
     *
     * @details Реализует функциональность двойного нажатия для выхода:
     * - При первом нажатии показывает Toast с предупреждением
     * - При втором нажатии в течение 2 секунд закрывает приложение
     * - Время окна для двойного нажатия: 2000 мс (2 секунды)
     */
    @Override
    public final void onBackPressed() {
        // The 2000 ms window starts at the last recorded press. Because lastBackPressTime starts
        // at 0, the first press always takes the toast branch. A press 1500 ms after the recorded
        // one calls finish(); a press 2500 ms after it shows the toast again and restarts the
        // window.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, StringDecoder.decode(-61894964110807L), Toast.LENGTH_LONG).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * @brief Инициализация Activity при создании
     *
     * @details Проверяет параметры запуска и пакет приложения, при неготовом
     * хранилище открывает SplashActivity, затем настраивает навигацию по нижним кнопкам.
     *
     * @param savedInstanceState Сохраненное состояние Activity (может быть null)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch is accepted only when this intent extra equals the expected value.
        // SplashActivity.startMainActivity writes the same key and value, so both sides must be
        // changed together.
        if (!StringDecoder.decode(-64330210567639L).equals(getIntent().getStringExtra(StringDecoder.decode(-64532074030551L)))) {
            Log.e(StringDecoder.decode(-64360275338711L), StringDecoder.decode(-64433289782743L));
            finish();
            return;
        }

        // If the package check fails, the activity closes before any layout or navigation is set
        // up.
        if (!PackageCheck.isOwnPackage(this, getPackageName())) {
            Log.e(StringDecoder.decode(-65352412784087L), StringDecoder.decode(-65159139255767L));
            finish();
            return;
        }

        Log.i(StringDecoder.decode(-65214973830615L), StringDecoder.decode(-65021700302295L));

        // finish() only schedules closing, so the layout and navigation setup below still runs
        // after SplashActivity is started.
        if (!LauncherConfig.isStorageReady(this)) {
            Toast.makeText(this, StringDecoder.decode(-65120484550103L), Toast.LENGTH_LONG).show();
            try {
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.activity_main);

        MaterialTextView textView = findViewById(R.id.ahahaha);

        textView.setText(LauncherConfig.labelText);

        // Ищем NavController, связанный с nav_host_fragment
        // Получаем NavController для навигации между фрагментами
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // Находим кнопки навигации в нижней панели
        ShapeableImageView homeButton = findViewById(R.id.home_button);
        ShapeableImageView playButton = findViewById(R.id.play_button);
        ShapeableImageView settingsButton = findViewById(R.id.settings_button);

        // The integer selects the destination for each button: 0 home, 1 play, 2 settings. All
        // three buttons share the same navController.
        homeButton.setOnClickListener(new NavButtonListener(navController, 0));
        playButton.setOnClickListener(new NavButtonListener(navController, 1));
        settingsButton.setOnClickListener(new NavButtonListener(navController, 2));
    }
}
