/*
 * A material package of the older course version, the item type of MaterialViewModel's
 * packageList (which nothing fills or reads in this tree).
 */
package cn.briretix.yxt.http.api.response;

public class MaterialList {
}
