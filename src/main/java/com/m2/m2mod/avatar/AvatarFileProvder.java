package com.m2.m2mod.avatar;

import androidx.core.content.FileProvider;

/**
 * Module's own subclass of the androidx {@link FileProvider}.
 */
public class AvatarFileProvder extends FileProvider {
}
