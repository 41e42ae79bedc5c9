package jp.co.velralio.advop.announce.wrapper.common;

/* marker interface */
public interface ResponseBody {
}
