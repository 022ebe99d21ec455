/**
 * Sine and cosine for 1024 steps a full turn, in fixed point with 1.0 = 65536.
 */
final class TrigTable
{
    static final int[] sine = new int[1024];
    static final int[] cosine = new int[1024];

    static
    {
        for(int i = 0; i < 1024; i++)
        {
            sine[i] = (int)Math.floor(Math.sin(i * Math.PI / 512) * 65536 + 0.5);
            cosine[i] = (int)Math.floor(Math.cos(i * Math.PI / 512) * 65536 + 0.5);
        }
    }
}
