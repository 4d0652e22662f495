package core;

/**
 * @brief Texture compression the GPU takes, read from its OpenGL ES extensions by SplashActivity.
 */
public enum TextureFormat {
    PREFERRED,
    ALTERNATIVE,
    DEFAULT
}
