package cn.briretix.yxt.doccenter.phone;

/**
 * The doc center on the pad (route /doccenter/ResourceCenterActivity): the same recent collection
 * and send button as the phone's, in the pad's grid.
 */
public class ResourceCenterActivity extends DataCenterActivity {
}
