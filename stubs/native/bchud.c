/*
 * Stand-in for the game engine's native side (the engine's libraries and its HUD bridge are not
 * here, README): the JNI bodies of every native that the Java code declares, over a small
 * in-memory game state. A player at a fixed spot, on foot or in the car parked beside him,
 * holding a fist or one gun (an M4 in slot 5); the touch widgets of the 640x448 HUD grid with
 * their positions and alphas; the game settings that the panel writes and reads. Chat lines and
 * dialog responses are printed to System.out, one line each. There is no renderer, no sound and no
 * network: the calls that need them answer as when they are missing.
 *
 * The Maven build compiles it for this machine into the asset bc_nativo/bchud.bin, which GTASA
 * (the engine's activity) and HudEditor.lib() each load from their own copy of the file.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ESTATICO(tipo, classe, nome) JNIEXPORT tipo JNICALL Java_com_lanvatra_ui_##classe##_##nome
#define P JNIEnv *e, jclass c

/* The touch widgets: name, centre x, y and size sx, sy on the 640x448 grid. The first A_PE are on
 * screen on foot. */
static const struct { const char *nome; float p[4]; } WIDGETS[] = {
    { "WIDGET_POSITION_TARGETING_AND_ATTACK", { 560, 330, 30, 30 } },
    { "WIDGET_POSITION_BUTTON_SPRINT_AND_SWIM", { 480, 385, 24, 24 } },
    { "WIDGET_POSITION_ENTER_CAR", { 590, 150, 20, 20 } },
    { "WIDGET_POSITION_SWAP_WEAPONS", { 600, 60, 20, 20 } },
    { "WIDGET_POSITION_VC_SHOOT", { 490, 270, 24, 24 } },
    { "WIDGET_POSITION_CAM_TOGGLE", { 320, 30, 18, 18 } },
    { "WIDGET_POSITION_ACCELERATE", { 580, 360, 30, 30 } },
    { "WIDGET_POSITION_BRAKE", { 500, 390, 26, 26 } },
    { "WIDGET_POSITION_HANDBRAKE_AND_AIR_SHOOT", { 490, 300, 22, 22 } },
    { "WIDGET_POSITION_HORN", { 420, 395, 18, 18 } },
    { "WIDGET_POSITION_VEHICLE_STEER_LEFT", { 60, 380, 26, 26 } },
    { "WIDGET_POSITION_VEHICLE_STEER_RIGHT", { 150, 380, 26, 26 } },
    { "WIDGET_POSITION_CAR_SHOOT", { 580, 260, 22, 22 } },
    { "WIDGET_POSITION_VEHICLE_SHOOT_LEFT", { 60, 280, 20, 20 } },
    { "WIDGET_POSITION_VEHICLE_SHOOT_RIGHT", { 580, 200, 20, 20 } },
};
#define N_WIDGETS ((int) (sizeof WIDGETS / sizeof *WIDGETS))
#define A_PE 6

/* The player's spot: x, y, z and heading. */
static const float LUGAR[] = { 1544.7f, -1675.5f, 13.6f, 90.0f };

/* The gun: its slot, weapon type (31 = M4), magazine size. */
#define SLOT_ARMA 5
#define TIPO_ARMA 31
#define PENTE_MAX 50

/* Ajustes.nLer/nEscrever and nAjuste/nAjustar slots, and the capability bits of Ajustes.nIniciar:
 * the settings are kept (GTA, SAMP, FX, own crosshair, aim, steering, PC keyboard, keyboard and
 * mouse) and the camera mode is read (53, aiming, while the aim action is held); no game function
 * is hooked. */
#define N_CONF 11
#define N_AJUSTE 40
#define CAPACIDADES (1 | 2 | 8 | 16 | 32 | 64 | 128 | 256 | 512)

/*
 * The game state. It is a global symbol on purpose: JNI_OnLoad makes the first copy of this
 * library global, so every later copy in the process (GTASA's and HudEditor's, in every Robolectric
 * sandbox) binds to this same state instead of its own, whichever copy the JVM finds a native in.
 */
struct bchud_estado {
    int pronto;
    float widget[N_WIDGETS][4], alfa[N_WIDGETS];
    int slot, pente, total, modoTiro, teclas, noCarro;
    int zonaSegura, tecladoPc, tecladoMouse, chatOculto, radarOculto, desenhoGta;
    int miraPropria, fps, voo, som, danoServidor, volume[2];
    float camera, sensibilidade, ancora, conf[N_CONF];
    int inverterY, ajuste[N_AJUSTE];
    char servidor[256];
} bchud_estado = {
    .slot = SLOT_ARMA, .pente = PENTE_MAX, .total = 200, .volume = { 100, 100 },
    .camera = 90, .sensibilidade = 1, .ancora = -1,
    /* camera and aim sensitivity, draw distance, aspect, FPS drawn, crosshair x, y, camera mode,
     * effects, camera on foot, camera in a car */
    .conf = { 50, 100, 800, 0, 0, 0, 0, 0, 2, 2, 0 },
    /* the menu settings that the panel reads: steering, shadows, reflections, invert, brightness,
     * touch x, y, vibration, scaling */
    .ajuste = { [3] = 1, [5] = 1, [7] = 1, [16] = 60, [25] = 50, [26] = 50, [29] = 1, [35] = 1 },
};
#define S bchud_estado

static void recarregarWidgets(void) {
    for (int i = 0; i < N_WIDGETS; i++) memcpy(S.widget[i], WIDGETS[i].p, sizeof WIDGETS[i].p);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reservado) {
    Dl_info eu;
    if (dladdr((void *) &JNI_OnLoad, &eu)) dlopen(eu.dli_fname, RTLD_LAZY | RTLD_NOLOAD | RTLD_GLOBAL);
    if (!S.pronto) {
        recarregarWidgets();
        for (int i = 0; i < N_WIDGETS; i++) S.alfa[i] = 1;
        S.pronto = 1;
    }
    return JNI_VERSION_1_6;
}

/* Prints one line to System.out: the prefix, then the bytes read as ISO-8859-1. */
static void imprimir(JNIEnv *e, const char *prefixo, jbyteArray bytes) {
    jsize np = (jsize) strlen(prefixo), nb = bytes ? (*e)->GetArrayLength(e, bytes) : 0;
    jchar *linha = malloc(sizeof(jchar) * (np + nb + 1));
    jbyte *b = bytes ? (*e)->GetByteArrayElements(e, bytes, NULL) : NULL;
    for (jsize i = 0; i < np; i++) linha[i] = (unsigned char) prefixo[i];
    for (jsize i = 0; i < nb; i++) linha[np + i] = (unsigned char) b[i];
    if (b) (*e)->ReleaseByteArrayElements(e, bytes, b, JNI_ABORT);
    jstring texto = (*e)->NewString(e, linha, np + nb);
    free(linha);
    jclass sistema = (*e)->FindClass(e, "java/lang/System");
    jobject saida = (*e)->GetStaticObjectField(e, sistema,
            (*e)->GetStaticFieldID(e, sistema, "out", "Ljava/io/PrintStream;"));
    (*e)->CallVoidMethod(e, saida, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, saida),
            "println", "(Ljava/lang/String;)V"), texto);
}

/* ---- com.evdedor.game.ui.UI and the dialog manager: the multiplayer client ---- */

JNIEXPORT void JNICALL Java_com_evdedor_game_ui_UI_nChat(P, jbyteArray bytes) {
    imprimir(e, "chat: ", bytes);
}

/* The engine's own keyboard: the stand-in has none, so it is never open. */
JNIEXPORT jboolean JNICALL Java_com_evdedor_game_ui_UI_nTecladoAberto(P) { return JNI_FALSE; }

/* The car parked beside the player: the enter action or the panel's G key (10) gets in, or out. */
static void entrarOuSair(void) { S.noCarro = !S.noCarro; }

JNIEXPORT void JNICALL Java_com_evdedor_game_ui_UI_nTeclaPainel(P, jint tecla) {
    char linha[32];
    if (tecla == 10) entrarOuSair();
    snprintf(linha, sizeof linha, "panel key: %d", tecla);
    imprimir(e, linha, NULL);
}

JNIEXPORT void JNICALL Java_com_evdedor_game_ui_UI_nChatOcultar(P, jboolean ocultar) { S.chatOculto = ocultar; }

JNIEXPORT void JNICALL Java_com_meldarex_mobile_game_ui_dialog_DialogManager_sendDialogResponse(
        JNIEnv *e, jobject dm, jint botao, jint id, jint item, jbyteArray texto) {
    char linha[96];
    snprintf(linha, sizeof linha, "dialog %d: button %d, item %d, input: ", id, botao, item);
    imprimir(e, linha, texto);
}

/* ---- HudEditor: the touch widgets and what the HUD asks of the player ---- */

ESTATICO(jboolean, HudEditor, nIniciar)(P) { return JNI_TRUE; }

ESTATICO(jint, HudEditor, nTotal)(P) { return N_WIDGETS; }

ESTATICO(jstring, HudEditor, nNome)(P, jint id) {
    return id >= 0 && id < N_WIDGETS ? (*e)->NewStringUTF(e, WIDGETS[id].nome) : NULL;
}

ESTATICO(jfloatArray, HudEditor, nLer)(P, jint id) {
    if (id < 0 || id >= N_WIDGETS) return NULL;
    jfloatArray v = (*e)->NewFloatArray(e, 4);
    (*e)->SetFloatArrayRegion(e, v, 0, 4, S.widget[id]);
    return v;
}

ESTATICO(jboolean, HudEditor, nEscrever)(P, jint id, jfloat x, jfloat y, jfloat sx, jfloat sy) {
    if (id < 0 || id >= N_WIDGETS) return JNI_FALSE;
    float *w = S.widget[id];
    w[0] = x; w[1] = y; w[2] = sx; w[3] = sy;
    return JNI_TRUE;
}

ESTATICO(jboolean, HudEditor, nAlfa)(P, jint id, jfloat valor) {
    if (id < 0 || id >= N_WIDGETS) return JNI_FALSE;
    S.alfa[id] = valor;
    return JNI_TRUE;
}

/* The game's default positions again, as with no Adjustable.cfg. */
ESTATICO(jboolean, HudEditor, nRecarregar)(P) {
    recarregarWidgets();
    return JNI_TRUE;
}

/* The weapon in hand: type, magazine, total ammo. */
ESTATICO(jintArray, HudEditor, nArma)(P) {
    int a = S.slot == SLOT_ARMA;
    jint v[3] = { a ? TIPO_ARMA : 0, a ? S.pente : 0, a ? S.total : 0 };
    jintArray r = (*e)->NewIntArray(e, 3);
    (*e)->SetIntArrayRegion(e, r, 0, 3, v);
    return r;
}

ESTATICO(jint, HudEditor, nTipoVeiculo)(P) { return S.noCarro ? 0 : -1; }

ESTATICO(jboolean, HudEditor, nZonaSegura)(P, jboolean ligar) { S.zonaSegura = ligar; return JNI_TRUE; }

ESTATICO(jboolean, HudEditor, nTecladoPc)(P, jboolean ligar) { S.tecladoPc = ligar; return JNI_TRUE; }

/* There is no pause menu to take out; the player's model has no female walk to apply. */
ESTATICO(jboolean, HudEditor, nSemPausa)(P) { return JNI_TRUE; }

ESTATICO(jboolean, HudEditor, nAndarFeminino)(P) { return JNI_FALSE; }

/* ---- ToqueBotoes: the widgets on screen, as game rectangles; no touch hook ---- */

ESTATICO(jint, ToqueBotoes, nIniciar)(P) { return 1; }

ESTATICO(jint, ToqueBotoes, nLer)(P, jfloatArray buf) {
    int n = S.tecladoPc || S.tecladoMouse ? 0 : A_PE;
    float cab[2] = { 640, 448 };
    (*e)->SetFloatArrayRegion(e, buf, 0, 2, cab);
    for (int i = 0; i < n; i++) {
        float *w = S.widget[i];
        float r[7] = { i, w[0] - w[2], w[1] - w[3], w[0] + w[2], w[1] + w[3], S.alfa[i], 0 };
        (*e)->SetFloatArrayRegion(e, buf, 2 + i * 7, 7, r);
    }
    return n;
}

/* ---- Armas: fist (slot 0) and the gun ---- */

ESTATICO(jint, Armas, nLer)(P, jintArray out) {
    jint v[69] = { S.slot, S.zonaSegura ? 0 : 4 };
    jint *arma = v + 4 + SLOT_ARMA * 5;
    arma[0] = TIPO_ARMA; arma[1] = S.pente; arma[2] = S.total; arma[3] = PENTE_MAX;
    (*e)->SetIntArrayRegion(e, out, 0, 69, v);
    return 0;
}

ESTATICO(jboolean, Armas, nEscolher)(P, jint slot) {
    if (slot != 0 && slot != SLOT_ARMA) return JNI_FALSE;
    S.slot = slot;
    return JNI_TRUE;
}

/* Fills the magazine from the ammo left. */
ESTATICO(jboolean, Armas, nRecarregar)(P) {
    if (S.slot != SLOT_ARMA || S.pente == PENTE_MAX || S.total <= S.pente) return JNI_FALSE;
    S.pente = S.total < PENTE_MAX ? S.total : PENTE_MAX;
    return JNI_TRUE;
}

ESTATICO(void, Armas, nModoTiro)(P, jint mascara) { S.modoTiro = mascara; }

/* ---- Minimapa ---- */

ESTATICO(jint, Minimapa, nIniciar)(P) { return 1; }

/* x, y, z, heading, camera, interior, vehicle, valid */
ESTATICO(jboolean, Minimapa, nLer)(P, jfloatArray out) {
    float v[8] = { LUGAR[0], LUGAR[1], LUGAR[2], LUGAR[3], S.camera, 0, S.noCarro, 1 };
    (*e)->SetFloatArrayRegion(e, out, 0, 8, v);
    return JNI_TRUE;
}

ESTATICO(jint, Minimapa, nJogadores)(P, jfloatArray xy, jintArray cor) { return 0; }

ESTATICO(jboolean, Minimapa, nRadarOculto)(P, jboolean ocultar) { return S.radarOculto = ocultar; }

/* ---- PainelVeiculo: read, on foot or parked in the car (neutral, engine off, full health) ---- */

ESTATICO(jint, PainelVeiculo, nIniciar)(P) { return 1; }

/* [0] valid, [1] inside a vehicle, [10] its health, [12] altitude, [19] oxygen; heading, pitch
 * and roll (16..18) stay unread. */
ESTATICO(jboolean, PainelVeiculo, nLer)(P, jfloatArray v) {
    float a[16] = { [0] = 1, [1] = S.noCarro, [10] = 1000, [12] = LUGAR[2] }, oxigenio = 1;
    (*e)->SetFloatArrayRegion(e, v, 0, 16, a);
    (*e)->SetFloatArrayRegion(e, v, 19, 1, &oxigenio);
    return JNI_TRUE;
}

/* ---- Ajustes: the game settings ---- */

ESTATICO(jint, Ajustes, nIniciar)(P) { return CAPACIDADES; }

ESTATICO(jfloat, Ajustes, nLer)(P, jint i) {
    if (i == 7 && S.teclas & 1 << 7) return 53;
    return i >= 0 && i < N_CONF ? S.conf[i] : 0;
}

ESTATICO(jboolean, Ajustes, nEscrever)(P, jint i, jfloat valor) {
    if (i < 0 || i >= N_CONF) return JNI_FALSE;
    S.conf[i] = valor;
    return JNI_TRUE;
}

ESTATICO(jint, Ajustes, nAjuste)(P, jint i) { return i >= 0 && i < N_AJUSTE ? S.ajuste[i] : -1; }

ESTATICO(jint, Ajustes, nAjustar)(P, jint i, jint valor) {
    return i >= 0 && i < N_AJUSTE ? (S.ajuste[i] = valor) : -1;
}

/* The FPS limit; frames drawn are conf[4], 0 with no renderer. */
ESTATICO(jint, Ajustes, nFps)(P, jint limite) { return S.fps = limite; }

ESTATICO(jint, Ajustes, nPedidosMenu)(P) { return 0; }

ESTATICO(jboolean, Ajustes, nMiraPropria)(P, jboolean ligar) { S.miraPropria = ligar; return JNI_TRUE; }

/* ---- TelaoMundo: the renderer is not there, so the screen stays in its window ---- */

ESTATICO(jboolean, TelaoMundo, nIniciar)(P) { return JNI_FALSE; }

ESTATICO(void, TelaoMundo, nPedir)(P, jint w, jint h) {}

ESTATICO(void, TelaoMundo, nLigar)(P, jboolean ligado) {}

ESTATICO(void, TelaoMundo, nPaineis)(P, jfloatArray paineis, jint n) {}

ESTATICO(void, TelaoMundo, nFrente)(P, jint nome) {}

ESTATICO(jint, TelaoMundo, nNomes)(P, jintArray nomes) { return 0; }

ESTATICO(jint, TelaoMundo, nQuadros)(P) { return 0; }

/* ---- ChatCeleste: the engine draws no chat, so its geometry stays empty (the Java fallback) ---- */

ESTATICO(void, ChatCeleste, nAncora)(P, jfloat y) { S.ancora = y; }

ESTATICO(void, ChatCeleste, nGeo)(P, jfloatArray saida) {}

/* ---- StaffMenu: the server the game travelled to, if any ---- */

ESTATICO(jstring, StaffMenu, nServidor)(P) { return S.servidor[0] ? (*e)->NewStringUTF(e, S.servidor) : NULL; }

ESTATICO(jboolean, StaffMenu, nViajar)(P, jstring host, jint porta) {
    const char *h = (*e)->GetStringUTFChars(e, host, NULL);
    snprintf(S.servidor, sizeof S.servidor, "%s:%d", h, porta);
    (*e)->ReleaseStringUTFChars(e, host, h);
    return JNI_TRUE;
}

/* ---- VooBotoes: on foot, never flying ---- */

ESTATICO(jint, VooBotoes, nEstado)(P) { return 0; }

ESTATICO(void, VooBotoes, nBotoes)(P, jboolean subir, jboolean descer) { S.voo = subir | descer << 1; }

/* ---- Analogico: the stick, idle ---- */

ESTATICO(jint, Analogico, nLer)(P, jfloatArray out) {
    float v[6] = { 0 };
    (*e)->SetFloatArrayRegion(e, out, 0, 6, v);
    return 1;
}

ESTATICO(jboolean, Analogico, nDesenhoGta)(P, jboolean ligar) { S.desenhoGta = ligar; return JNI_TRUE; }

/* ---- TecladoMouse: keyboard and mouse play ---- */

ESTATICO(jboolean, TecladoMouse, nLigar)(P, jboolean ligar, jboolean centraliza) {
    S.tecladoMouse = ligar;
    S.teclas = 0;
    return JNI_TRUE;
}

/* Held actions; pressing enter (9) gets in or out of the car, fire (6) with the gun in hand spends a
 * round. */
ESTATICO(void, TecladoMouse, nTecla)(P, jint acao, jboolean segura) {
    if (acao < 0 || acao > 10) return;
    if (segura && acao == 9 && !(S.teclas & 1 << 9)) entrarOuSair();
    if (segura && acao == 6 && !(S.teclas & 1 << 6) && S.slot == SLOT_ARMA && S.pente > 0) {
        S.pente--;
        S.total--;
    }
    S.teclas = segura ? S.teclas | 1 << acao : S.teclas & ~(1 << acao);
}

/* The camera turns with the pointer, in degrees, wrapped to 0..360. */
ESTATICO(void, TecladoMouse, nMouse)(P, jfloat dx, jfloat dy) {
    float a = S.camera + dx * S.sensibilidade;
    a -= 360 * (int) (a / 360);
    S.camera = a < 0 ? a + 360 : a;
}

ESTATICO(void, TecladoMouse, nSensibilidade)(P, jfloat cam, jboolean inverterY) {
    S.sensibilidade = cam;
    S.inverterY = inverterY;
}

/* Having no keyboard of its own, the stand-in opens the game's chat field (SAMP.bcPreencher("")). */
ESTATICO(void, TecladoMouse, nAbrirChat)(P) {
    jclass samp = (*e)->FindClass(e, "com/meldarex/mobile/game/SAMP");
    (*e)->CallStaticVoidMethod(e, samp, (*e)->GetStaticMethodID(e, samp, "bcPreencher", "(Ljava/lang/String;)V"),
            (*e)->NewStringUTF(e, ""));
}

/* ---- SomCombate: there is no sound; volumes are kept ---- */

ESTATICO(void, SomCombate, nLigar)(P, jboolean ligar) { S.som = ligar; }

ESTATICO(void, SomCombate, nTiroDistante)(P, jint arma, jfloat x, jfloat y, jfloat z, jint altura) {}

ESTATICO(void, SomCombate, nDano)(P, jint armadura, jint del, jfloat x, jfloat y, jfloat z, jboolean posicional) {}

ESTATICO(void, SomCombate, nDanoServidor)(P, jboolean voce) { S.danoServidor = voce; }

ESTATICO(jint, SomCombate, nDanoPronto)(P) { return 0; }

ESTATICO(void, SomCombate, nVolume)(P, jint categoria, jint pct) {
    if (categoria == 0 || categoria == 1) S.volume[categoria] = pct;
}

ESTATICO(jint, SomCombate, nLerVolume)(P, jint categoria) {
    return categoria == 0 || categoria == 1 ? S.volume[categoria] : -1;
}
