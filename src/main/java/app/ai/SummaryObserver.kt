/*
 * Handles the result of an information-summary request. A failed response shows its message as an
 * error tip, and a successful one opens the summary dialog in the fragment's child fragment
 * manager.
 */
package app.ai

import com.fentalor.stock.module.ai.bean.InformationSummaryResponse
import com.fentalor.stock.module.information.dialog.NewsAiSummaryDialog
import com.fentalor.stock.utils.tip.Tip
import com.trello.rxlifecycle4.components.support.RxFragment
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ResponseObserver

class SummaryObserver(private val fragment: RxFragment, private val id: String?) :
    ResponseObserver<BaseResponse<InformationSummaryResponse?>>() {

    override fun onNext(response: BaseResponse<InformationSummaryResponse?>) {
        if (!response.isSuccess) {
            Tip.showErrorMessage(response.msg)
            return
        }
        fragment.childFragmentManager.let {
            // The data may be null, in which case the dialog receives a null summary.
            NewsAiSummaryDialog.show(it, id, response.data?.informationSummary)
        }
    }

}
