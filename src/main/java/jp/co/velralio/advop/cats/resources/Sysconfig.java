package jp.co.velralio.advop.cats.resources;

/**
 * System configuration read from the CATS service.
 */
public class Sysconfig extends Resource {
    public int machine_destination;
    public int plot_color_model;

    public int getMachine_destination() {
        return machine_destination;
    }

    public int getPlotColorModel() {
        return plot_color_model;
    }
}
