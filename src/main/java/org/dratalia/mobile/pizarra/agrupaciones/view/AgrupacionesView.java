package org.dratalia.mobile.pizarra.agrupaciones.view;

import java.util.List;

import org.dratalia.mobile.pizarra.entity.Agrupacion;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

/**
 * Operations the groupings controller calls on its screen.
 */
public interface AgrupacionesView extends BaseView {

    void setBusy(boolean busy);

    /**
     * Null or empty data shows the no-data banner.
     */
    void setData(List<Agrupacion> data);

    void transitionTo(Agrupacion agrupacion);

    void errorWithRetry(String errorMessage);

    void showMsg(String msg);

    void setSubtitle(String title);


}
