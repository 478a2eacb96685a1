package tips;

import androidx.lifecycle.o;
import androidx.lifecycle.t_2;

import app.AppUtils;

public final class TipsViewModel extends t_2 {
    public o<String> tipsUrl = new o<>();

    public TipsViewModel() {
        switch (AppUtils.languageCode) {
            case "en":
                tipsUrl.h("https://www.savingtips.example/en/at-home/water-saving-tips/index.html");
                break;
            case "zh_HK":
                tipsUrl.h("https://www.savingtips.example/tc/at-home/water-saving-tips/index.html");
                break;
            case "zh_CN":
                tipsUrl.h("https://www.savingtips.example/sc/at-home/water-saving-tips/index.html");
                break;
            default:
                tipsUrl.h("https://www.savingtips.example/tc/at-home/water-saving-tips/index.html");
                break;
        }
    }
}
