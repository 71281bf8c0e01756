package ljh.opengl;

public class LTexture {
}
