package com.drameria.zhuzhu;

import androidx.core.content.FileProvider;

public class archerProvider extends FileProvider {
}
