/*
 * Adapts a texture registry SurfaceTextureEntry to the SurfaceProducer interface for video output.
 * A Surface is made lazily from the entry's texture and reused until release or a forced renewal.
 * Requested sizes are stored and applied to the texture as its default buffer size.
 */
package io.flutter.plugins.videoplayer.texture;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import io.flutter.view.TextureRegistry;

/** Exposes a SurfaceTextureEntry as a SurfaceProducer. */
public final class SurfaceTextureVideoProducer implements TextureRegistry.SurfaceProducer {

  private final TextureRegistry.SurfaceTextureEntry entry;
  private Surface surface;

  private int width;
  private int height;

  public SurfaceTextureVideoProducer(TextureRegistry.SurfaceTextureEntry entry) {
    this.entry = entry;
  }

  @Override
  public long id() {
    return entry.id();
  }

  /**
   * The Surface wraps the entry's texture, so it is released before the entry.
   */
  @Override
  public void release() {
    if (surface != null) {
      surface.release();
      surface = null;
    }

    entry.release();
  }

  @Override
  public void setCallback(Callback callback) {
    // Callbacks are ignored.
  }

  @Override
  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;

    SurfaceTexture surfaceTexture = entry.surfaceTexture();
    if (surfaceTexture != null && width > 0 && height > 0) {
      surfaceTexture.setDefaultBufferSize(width, height);
    }
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public Surface getSurface() {
    if (surface == null) {
      surface = new Surface(entry.surfaceTexture());
    }
    return surface;
  }

  @Override
  public Surface getForcedNewSurface() {
    if (surface != null) {
      surface.release();
      surface = null;
    }

    return getSurface();
  }

  @Override
  public void scheduleFrame() {
    // Intentionally a no-op.
  }

  @Override
  public boolean handlesCropAndRotation() {
    return true;
  }
}
