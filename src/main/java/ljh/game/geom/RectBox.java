package ljh.game.geom;

public class RectBox {
}
