/*
 * ViewModel that holds the tips page URL, chosen from the app's current language code when the
 * ViewModel is created.
 */
package tips;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import util.AppUtils;

public final class TipsViewModel extends ViewModel {
    public MutableLiveData<String> tipsUrl = new MutableLiveData<>();

    public TipsViewModel() {
        // Three codes map to their own pages, and any other code falls back to the zh_HK page. A
        // null language makes the String switch throw NullPointerException.
        switch (AppUtils.language) {
            case "en":
                // setValue must run on the main thread, so this ViewModel must be created there.
                tipsUrl.setValue("https://www.savingtips.example/en/at-home/water-saving-tips/index.html");
                break;
            case "zh_HK":
                tipsUrl.setValue("https://www.savingtips.example/tc/at-home/water-saving-tips/index.html");
                break;
            case "zh_CN":
                tipsUrl.setValue("https://www.savingtips.example/sc/at-home/water-saving-tips/index.html");
                break;
            default:
                tipsUrl.setValue("https://www.savingtips.example/tc/at-home/water-saving-tips/index.html");
                break;
        }
    }
}
