package jp.co.velralio.advop.cats.resources;

/**
 * Device information read from the CATS service.
 */
public class SystemInfo extends Resource {
    public String inquiry_machine_repairs_telephone_no;
}
