package cn.velvador.ultimateshop.objects.caches;

/**
 * A favourite product by shop and product id, which outlives a reload or a deleted product.
 */
public record FavouriteProductReference(String shop, String product) {
}
