/*
 * Names three storage platforms for uploads, with no data attached to any of them.
 */
package com.gallarix.auditsdk.core.upload;

/**
 * 当前支持的上传存储平台
 */
public enum UploadPlatform {
  FPS,
  IOBS,
  OBS,
}
